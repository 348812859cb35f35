/*
 * Supplies a fixed number of TextView pages to view pager tests, plus helpers that stand in for a
 * window: exact measuring and layout, a timed finger drag and a settle step. Each page view is its
 * own key, so instantiateItem adds it to the container, isViewFromObject compares by identity and
 * destroyItem removes it. drag ends with settle, which advances the main looper and lays the view
 * out again at its current size.
 */
package cn.at.ma.atclass;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

/** Test helpers: an adapter of text pages, laying a view out, and a slow finger drag. */
public final class Pages extends PagerAdapter {
    private final int count;

    public Pages(int count) {
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(container.getContext());
        page.setText("page " + position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * EXACTLY specs give the view precisely the requested size, and the view is then placed at the
     * origin.
     */
    public static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** Drags from (x0, y0) to (x1, y1) in ten slow steps, lets go and lets the view settle. */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // Moves are 100 ms apart and evenly spaced. From y 700 to 100, step 5 lands at 700 -
            // 600 * 5 / 10 = 400.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x1, y1, 0));
        settle(view);
    }

    /** Runs the settling animation and the layout pass a window would run. */
    public static void settle(View view) {
        // Runs queued main-looper work for one second of clock time. The layout call then reuses
        // the view's current size, since no window lays it out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout(view, view.getWidth(), view.getHeight());
    }

    /**
     * Lists children in child order, not page order, with a semicolon after each. A single text
     * child gives "page 0;", and a non-text child shows as blank.
     */
    public static String text(ViewGroup pager) {
        StringBuilder pages = new StringBuilder();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            pages.append(child instanceof TextView ? ((TextView) child).getText() : "blank").append(';');
        }
        return pages.toString();
    }
}
