package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * Stand-in for the support library's GridLayoutManager: the recycler's items in rows of a number of
 * equal columns, top to bottom, each inset by the decorations' offsets; a row is as tall as its
 * tallest item.
 */
public class GridLayoutManager {
    private final int spans;

    public GridLayoutManager(Context context, int spanCount) {
        spans = spanCount;
    }

    /** Measures and places the items; returns the height they take, padding included. */
    int layout(RecyclerView parent, int width, boolean place) {
        int column = (width - parent.getPaddingLeft() - parent.getPaddingRight()) / spans;
        int top = parent.getPaddingTop();
        int rowHeight = 0;
        Rect offsets = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (i % spans == 0) {
                top += rowHeight;
                rowHeight = 0;
            }
            View item = parent.getChildAt(i);
            parent.offsets(item, offsets);
            int itemWidth = Math.max(0, column - offsets.left - offsets.right);
            int heightSpec = item.getLayoutParams().height >= 0
                    ? View.MeasureSpec.makeMeasureSpec(item.getLayoutParams().height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            item.measure(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY), heightSpec);
            if (place) {
                int left = parent.getPaddingLeft() + (i % spans) * column + offsets.left;
                item.layout(left, top + offsets.top, left + itemWidth, top + offsets.top + item.getMeasuredHeight());
            }
            rowHeight = Math.max(rowHeight, offsets.top + item.getMeasuredHeight() + offsets.bottom);
        }
        return top + rowHeight + parent.getPaddingBottom();
    }
}
