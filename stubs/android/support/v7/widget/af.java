package android.support.v7.widget;

import android.graphics.Rect;
import android.view.View;

/**
 * Stand-in for RecyclerView.ItemDecoration (obfuscated af): a(Rect, View) gives the offsets around
 * an item; the recycler adds every decoration's offsets when it lays items out.
 */
public abstract class af {
    public void a(Rect outRect, View view) {
        outRect.set(0, 0, 0, 0);
    }
}
