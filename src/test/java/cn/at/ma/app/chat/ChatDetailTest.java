/*
 * Opens a chat from the fourth grid cell and taps its message list. It checks that the detail view
 * pads itself down to that cell and that the pages are then hidden.
 */
package cn.at.ma.app.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.at.ch.R;
import cn.at.ma.app.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatDetailTest {

    /**
     * The up event lands 2 px across and 1 px down from the down event, a small move, so the list
     * gets a tap rather than a drag.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 52, 51, 0));
    }

    /** A tap on the messages shrinks the detail into its page's grid cell (the 4th: 2nd row, 2nd column). */
    @Test
    public void tapCollapsesTheDetailIntoItsGridCell() throws Exception {
        Screens app = new Screens().start();
        try {
            app.tapCell(3);
            // The detail at index 3 exists only once ChatMain is built and its item has loaded.
            // The following run lets the opening finish before the tap.
            Screens.waitFor(() -> ChatMain.getInstance() != null && ChatMain.getInstance().pagerAdapter.getDetail(3) != null
                    && ChatMain.getInstance().pagerAdapter.getDetail(3).getDetailItem() != null);
            ChatDetail detail = ChatMain.getInstance().pagerAdapter.getDetail(3);
            Screens.run(1000);
            tap(detail.findViewById(R.id.listview));
            // 320 x 470 px with a 24 px status bar: cells 148 x 103, 8 px apart across, 16 down
            assertArrayEquals(new int[]{164, 135, 8, 254},
                    new int[]{detail.paddingLeft, detail.paddingTop, detail.paddingRight, detail.paddingBottom});
            Screens.waitFor(() -> !app.chat().isPagesVisible());
        } finally {
            app.stop();
        }
    }
}
