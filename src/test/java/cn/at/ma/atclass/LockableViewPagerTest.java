/*
 * Lays a LockableViewPager out inside a recording parent with two text pages and drives it with
 * synthetic touches. The first test checks that a lock blocks an upward drag, that the unlocked
 * pager moves on, and how the transformer offsets the pages. The second checks when a small
 * downward move makes the pager ask its parent not to intercept.
 */
package cn.at.ma.atclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockableViewPagerTest {
    /**
     * Records whether any call asked it to stop intercepting. OR-ing keeps a true even after a
     * later call passes false.
     */
    static final class Parent extends FrameLayout {
        boolean disallowed;

        Parent(Context context) {
            super(context);
        }

        @Override
        public void requestDisallowInterceptTouchEvent(boolean disallow) {
            disallowed |= disallow;
            super.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * Clears the record and sends one down, a single move of dx, dy and a cancel. It then reports
     * whether the pager asked the parent to stop intercepting during that gesture.
     */
    private static boolean downwardDragClaimed(Parent parent, LockableViewPager pager, float dx, float dy) {
        parent.disallowed = false;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200 + dx, 200 + dy, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_CANCEL, 200 + dx, 200 + dy, 0));
        return parent.disallowed;
    }

    @Test
    public void lockedPagerIgnoresDragsAndUnlockedOnePagesUpwards() {
        Parent parent = new Parent(RuntimeEnvironment.getApplication());
        LockableViewPager pager = new LockableViewPager(parent.getContext());
        parent.addView(pager);
        pager.a(new Pages(2));
        pager.initPageTransform();
        Pages.layout(parent, 400, 800);

        pager.setLocked(true);
        // A 600 px upward drag across the 800 px height.
        Pages.drag(pager, 200, 700, 200, 100);
        assertEquals(0, pager.b());

        // The axes are swapped: an upward drag pages forward, and the transformer stacks the pages vertically.
        pager.setLocked(false);
        Pages.drag(pager, 200, 700, 200, 100);
        assertEquals(1, pager.b());
        assertEquals(1f, pager.getChildAt(1).getAlpha(), 0);
        // 400 and -800 are the laid-out width and minus the laid-out height: the offsets of the
        // page left behind.
        assertEquals(400f, pager.getChildAt(0).getTranslationX(), 0);
        assertEquals(-800f, pager.getChildAt(0).getTranslationY(), 0);
    }

    @Test
    public void downwardDragOnFirstPageIsKeptFromParents() {
        Parent parent = new Parent(RuntimeEnvironment.getApplication());
        LockableViewPager pager = new LockableViewPager(parent.getContext());
        parent.addView(pager);
        pager.a(new Pages(2));
        Pages.layout(parent, 400, 800);

        // Moves stay within the touch slop, so the pager itself starts no drag.
        assertTrue(downwardDragClaimed(parent, pager, 2, 10));
        // A move of 2 across and 10 down is claimed. A move of 6 across and 10 down, or one of 10
        // up, is not.
        assertFalse(downwardDragClaimed(parent, pager, 6, 10));
        assertFalse(downwardDragClaimed(parent, pager, 0, -10));
        pager.b(1);
        // Settles the page change before the next gesture. Off the first page, even the move
        // claimed above is let through.
        Pages.settle(pager);
        assertFalse(downwardDragClaimed(parent, pager, 2, 10));
    }
}
