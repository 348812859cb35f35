package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for SwipeBackLayout: it holds the activity's content. A drag that starts within the
 * edge size of an enabled edge (a(int): 1 left, 2 right) moves the content with the finger; let go
 * past a third of the width, or flung, it slides out and the activity finishes, else it slides
 * back. a() slides out and finishes at once.
 */
public class SwipeBackLayout extends FrameLayout {
    private static final int EDGE_LEFT = 1;
    private static final int EDGE_RIGHT = 2;
    private Activity activity;
    private View content;
    private int edges = EDGE_LEFT;
    private int edgeSize;
    private int direction;
    private boolean dragging;
    private float downX;
    private float downY;
    private VelocityTracker velocity;
    private final int touchSlop;
    private final int minFling;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        edgeSize = (int) (20 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        minFling = ViewConfiguration.get(activity).getScaledMinimumFlingVelocity() * 4;
    }

    public final void a(int edgeFlags) {
        edges = edgeFlags;
    }

    public final void b(int size) {
        edgeSize = size;
    }

    public final void a() {
        if (content != null) {
            activity.setTranslucent(true);
            slide(1, true);
        } else {
            activity.finish();
        }
    }

    public final void attach(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || content == null) {
            return false;
        }
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Only the left (1) and right (2) flags are read here, so a bottom-edge flag is
                // ignored, whereas the library also tracks drags from the bottom edge.
                direction = (edges & EDGE_LEFT) != 0 && downX < edgeSize ? 1
                        : (edges & EDGE_RIGHT) != 0 && downX > getWidth() - edgeSize ? -1 : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = (ev.getX() - downX) * direction;
                if (direction != 0 && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    activity.setTranslucent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (direction == 0 || !isEnabled()) {
            return false;
        }
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            track(ev);
        }
        float dx = Math.max(0, (ev.getX() - downX) * direction);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging && dx > touchSlop) {
                    dragging = true;
                    activity.setTranslucent(true);
                }
                if (dragging) {
                    content.setTranslationX(dx * direction);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocity.computeCurrentVelocity(1000);
                float v = velocity.getXVelocity() * direction;
                boolean out = ev.getActionMasked() == MotionEvent.ACTION_UP && dragging
                        && (dx > getWidth() / 3f || v > minFling);
                slide(direction, out);
                dragging = false;
                velocity.recycle();
                velocity = null;
                break;
            default:
                break;
        }
        return true;
    }

    private void track(MotionEvent ev) {
        if (velocity == null) {
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(ev);
    }

    private void slide(int towards, boolean out) {
        // The slide draws no edge shadow or scrim behind the content, unlike the library, which
        // draws both while dragging.
        content.animate().translationX(out ? towards * getWidth() : 0).setDuration(250)
                .withEndAction(out ? new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                    }
                } : new Runnable() {
                    @Override
                    public void run() {
                        c.a(activity);
                    }
                });
    }
}
