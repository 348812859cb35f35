/*
 * A base activity that follows each touch gesture and flips the toolbarVisible flag, calling
 * c(true) or c(false) to match. A steep rightward swipe keeps the flag true, and any other move
 * sets it false. Lifting or cancelling sets it true again. When swipeEnabled is false the flag is
 * forced false on every event, and each event still reaches the parent dispatch.
 */
package cn.at.ma.atclass;

import android.view.MotionEvent;

abstract public class MaToolbarActivity extends MaSwipeBackActivity {
    protected boolean swipeEnabled = true;
    public boolean toolbarVisible = true;
    public boolean touchStarted;
    public boolean isHorizontalSwipe;
    float startX;
    float startY;
    float curX;
    float curY;
    float absDx;
    float absDy;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStarted = true;
                    startX = ev.getRawX();
                    startY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Called on every release or cancel, even when the flag is already true.
                    c(true);
                    toolbarVisible = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    curX = ev.getRawX();
                    curY = ev.getRawY();
                    absDx = Math.abs(curX - startX);
                    absDy = Math.abs(curY - startY);
                    //判断是否为向右水平滑动(横向差值大于纵向差值的2倍)
                    isHorizontalSwipe = curX > startX && absDx > 2 * absDy && absDy > 0;
                    // Going from (100, 500) to (200, 520) gives 100 across against twice 20, so it
                    // counts. A perfectly flat move does not count, because absDy must exceed 0.
                    if (isHorizontalSwipe && touchStarted) {
                        // During moves, c is called only when the flag actually changes.
                        if (!toolbarVisible)
                            c(true);
                        toolbarVisible = true;
                    } else {
                        if (toolbarVisible)
                            c(false);
                        toolbarVisible = false;
                    }
                    break;
                default:
                    // Other actions, such as a second finger, pass on unchanged.
                    break;
            }
        } else {
            if (toolbarVisible) {
                c(false);
            }
            toolbarVisible = false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
