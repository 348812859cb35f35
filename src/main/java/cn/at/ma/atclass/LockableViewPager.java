/*
 * A ViewPager that can be locked against all touch and can swap touch coordinates, so vertical
 * drags drive its horizontal paging. dispatchTouchEvent watches each gesture and, for a steep
 * downward drag, asks ancestors not to intercept. onInterceptTouchEvent and onTouchEvent then
 * apply the lock and the swap.
 */
package cn.at.ma.atclass;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.at.ma.AppConfig;

public class LockableViewPager extends ViewPager {

    private boolean transformEnabled = false;
    private boolean locked = false;
    /**
     * Read once at construction from the screen size; height 1600 and width 800 give 2.
     */
    private float aspectRatio = (float) AppConfig.screenHeight / AppConfig.screenWidth;

    public LockableViewPager(Context context) {
        super(context);
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private MotionEvent transformEvent(MotionEvent event) {
        // With ratio 2, the point (100, 300) becomes (150, 200); applying the swap again gives
        // back (100, 300).
        event.setLocation(event.getY() / aspectRatio, event.getX() * aspectRatio); // swap X and Y
        return event;
    }

	/**
	 * lock viewpager
	 */
	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	float downX;
	float downY;
	float moveX;
	float moveY;
	float deltaX;
	float deltaY;
	boolean interceptable = true;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				downY = event.getRawY();
				// Reset on each new gesture so a steep drag from the previous touch does not carry
				// over.
				interceptable  = false;
				break;
			case MotionEvent.ACTION_MOVE:
				moveX = event.getRawX();
				moveY = event.getRawY();
				// Counts as steep and downward when the vertical change exceeds twice the
				// horizontal one: going from (100, 100) to (120, 160) gives 60 against 40.
				deltaX = Math.abs(moveX - downX);
				deltaY = Math.abs(moveY - downY);
				//向下滑
				if (moveY > downY && deltaY > 2 * deltaX) {
					interceptable = true;
				} else {
					interceptable = false;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			default:
				break;
		}
		// Up and cancel keep the value from the last move. The request is made only while that
		// value holds and b() returns 0.
		if(interceptable && b()==0) {
			requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(event);
    }
	/**
	 * turn on transform
	 */
	public final void initPageTransform() {
		a(true, new cn.at.ma.atclass.PageTransformerFade(this));
		setOverScrollMode(OVER_SCROLL_NEVER);
		transformEnabled = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		// Returning false from both touch methods means the pager neither steals nor handles
		// gestures, so paging by swipe is off.
		if (this.locked) {
			return false;
		}

		if (transformEnabled) {
			boolean ret=super.onInterceptTouchEvent(transformEvent(event));
			// The second call swaps the coordinates back, so the event passes on unchanged after
			// the pager's check.
			transformEvent(event);
			return ret;
		}

		return super.onInterceptTouchEvent(event);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(this.locked){
			return false;
		}

		if(transformEnabled){
			return super.onTouchEvent(transformEvent(event));
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Alpha falls with distance: it is 1 minus |position| within [-1, 1] and 0 outside, so -0.25
	 * gives 0.75.
	 */
	private class PageTransformerFade implements PageTransformer {
		@Override
		public void transformPage(View page, float position) {
			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				page.setAlpha(0);
			} else if (position <= 0) { // [-1,0]
				// Fade the page out.
				page.setAlpha(1 + position);

			} else if (position <= 1) { // (0,1]
				// Fade the page in.
				page.setAlpha(1 - position);

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				page.setAlpha(0);
			}
		}
	}
}
