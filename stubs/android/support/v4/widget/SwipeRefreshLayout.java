package android.support.v4.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's SwipeRefreshLayout, with the members the app calls. It holds
 * one content view. Pulling down while the content is scrolled to its top draws a round indicator
 * down with the finger; let go past the threshold, the layout starts refreshing and calls the
 * listener (a(ag)). a(boolean) shows or ends the refreshing state; a(int[]) colours the indicator
 * from colour resources.
 */
public class SwipeRefreshLayout extends ViewGroup {
    private final View indicator;
    private final GradientDrawable circle = new GradientDrawable();
    private final int size;
    private final int threshold;
    private final int touchSlop;
    private ag listener;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        size = (int) (40 * density);
        threshold = (int) (64 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFF2196F3);
        indicator = new View(context);
        indicator.setBackground(circle);
        indicator.setVisibility(GONE);
        // Raised, so it is drawn over the content.
        indicator.setElevation(4 * density);
        addView(indicator);
    }

    /**
     * Refreshing only shows a still, plain circle at the threshold here, unlike the support
     * library, whose indicator spins while refreshing.
     */
    public void a(boolean refresh) {
        refreshing = refresh;
        pulling = false;
        indicator.setTranslationY(refresh ? threshold : 0);
        indicator.setVisibility(refresh ? VISIBLE : GONE);
    }

    /**
     * Only the first resource colours the indicator and the rest are ignored, unlike the support
     * library, which cycles the spinner through every colour of the scheme.
     */
    public void a(int... colorResIds) {
        if (colorResIds.length > 0) {
            circle.setColor(getResources().getColor(colorResIds[0], null));
        }
    }

    public void a(ag refreshListener) {
        listener = refreshListener;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != indicator) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        View content = content();
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        indicator.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = content();
        if (content != null) {
            content.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + content.getMeasuredWidth(),
                    getPaddingTop() + content.getMeasuredHeight());
        }
        int left = (getWidth() - size) / 2;
        indicator.layout(left, -size, left + size, 0);
    }

    private boolean canPull() {
        View content = content();
        return isEnabled() && !refreshing && (content == null || !content.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop) {
            pulling = true;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float pulled = (ev.getY() - downY - touchSlop) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!pulling && canPull() && ev.getY() - downY > touchSlop) {
                    pulling = true;
                }
                if (pulling) {
                    indicator.setVisibility(pulled > 0 ? VISIBLE : GONE);
                    indicator.setTranslationY(Math.max(0, Math.min(pulled, 2 * threshold)));
                }
                return pulling;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling && ev.getActionMasked() == MotionEvent.ACTION_UP && pulled > threshold) {
                    a(true);
                    if (listener != null) {
                        listener.a();
                    }
                } else if (pulling) {
                    a(false);
                }
                pulling = false;
                return true;
            default:
                return pulling;
        }
    }
}
