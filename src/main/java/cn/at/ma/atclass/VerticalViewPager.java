/*
 * Pages are moved by scrolling the whole group: a scrollY of currentItem times the page height
 * shows that page. Each instantiated page has an ItemInfo in items and is laid out at its offset
 * times the page height. setAdapter and setCurrentItem run populate, which trims items to
 * currentItem plus or minus one and instantiates the missing pages, and onLayout then places pages
 * and decor. A drag scrolls within the neighbouring pages; on release a page is chosen and passed
 * to setCurrentItem, whose settle animates the scroll to it.
 */
package cn.at.ma.atclass;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.am;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Pager whose pages lie one above the other, one pager height apart. The current page and one on
 * either side are instantiated; a vertical drag moves them and letting go (or a fling) settles on a
 * page. Pages are drawn in ViewPositionComparator's order, and PagerAccessibilityDelegate lets
 * accessibility services page it.
 */
public class VerticalViewPager extends ViewGroup {

    /**
     * Every child, page or decor, is measured to the full padded content area.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        // Decor views are not pages: they stay over the pager and are drawn last.
        public boolean isDecor;
        /**
         * Copied from the page's ItemInfo in onLayout; decor children keep the default 0.
         */
        int position;

        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    am adapter;
    /**
     * Index of the page the pager shows at rest; setCurrentItem clamps it to 0 through adapter.b()
     * minus 1.
     */
    int currentItem;
    private final ArrayList<ItemInfo> items = new ArrayList<>();
    /**
     * Children sorted by ViewPositionComparator at each layout; getChildDrawingOrder uses it only
     * while its size still matches the child count.
     */
    private final ArrayList<View> drawingOrder = new ArrayList<>();
    /**
     * True only while populate instantiates pages, so that addView can tell pages from decor.
     */
    private boolean populating;
    private boolean dragging;
    private float downY;
    private float lastY;
    private VelocityTracker velocity;
    /**
     * The running settle animation, or null; while it is set, onLayout leaves the scroll alone.
     */
    private ValueAnimator settler;
    private final int touchSlop;
    private final int minFling;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
        // Fling threshold of 400dp per second, compared with the tracker's pixels-per-second
        // velocity in onTouchEvent.
        minFling = (int) (400 * context.getResources().getDisplayMetrics().density);
        // Without this, getChildDrawingOrder is never consulted.
        setChildrenDrawingOrderEnabled(true);
        setAccessibilityDelegate(new PagerAccessibilityDelegate(this));
    }

    public void setAdapter(am newAdapter) {
        // Destroys every page of the old adapter and returns to page 0 at scroll 0 before the new
        // adapter is populated.
        if (adapter != null) {
            for (ItemInfo info : items) {
                adapter.destroyItem(this, info.position, info.value);
            }
            items.clear();
            currentItem = 0;
            scrollTo(0, 0);
        }
        adapter = newAdapter;
        populate();
    }

    public void setCurrentItem(int item) {
        // With no adapter or adapter.b() of 0, currentItem is left as it was.
        if (adapter == null || adapter.b() == 0) {
            return;
        }
        // With adapter.b() of 5, item 7 becomes 4 and -2 becomes 0.
        currentItem = Math.max(0, Math.min(item, adapter.b() - 1));
        populate();
        settle();
    }

    /** Whether there is a page in the direction: negative up, positive down. */
    boolean canPageScroll(int direction) {
        if (adapter == null) {
            return false;
        }
        // At page 0 there is nothing above, and at adapter.b() minus 1 nothing below.
        return direction < 0 ? currentItem > 0 : currentItem < adapter.b() - 1;
    }

    private int pageHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private void populate() {
        if (adapter == null) {
            return;
        }
        populating = true;
        int count = adapter.b();
        // Walks backwards so that removing by index skips no entry; drops pages more than one away
        // from currentItem or at or past the current count.
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo info = items.get(i);
            if (Math.abs(info.position - currentItem) > 1 || info.position >= count) {
                items.remove(i);
                adapter.destroyItem(this, info.position, info.value);
            }
        }
        // Fills whichever of currentItem minus 1 to currentItem plus 1 are in range and missing:
        // at item 0 of 3 that is pages 0 and 1.
        for (int p = Math.max(0, currentItem - 1); p <= Math.min(count - 1, currentItem + 1); p++) {
            if (infoAt(p) == null) {
                ItemInfo info = new ItemInfo();
                info.position = p;
                // Offset is in page heights, and with scale 1 each page is exactly one page height
                // tall, so pages tile without gaps.
                info.offset = p;
                info.scale = 1.0F;
                info.value = adapter.instantiateItem(this, p);
                items.add(info);
            }
        }
        populating = false;
        for (ItemInfo info : items) {
            info.selected = info.position == currentItem;
        }
        requestLayout();
    }

    private ItemInfo infoAt(int position) {
        for (ItemInfo info : items) {
            if (info.position == position) {
                return info;
            }
        }
        return null;
    }

    private ItemInfo infoOf(View child) {
        for (ItemInfo info : items) {
            // Pages are the adapter's objects, not views, so the match goes through
            // isViewFromObject.
            if (adapter.isViewFromObject(child, info.value)) {
                return info;
            }
        }
        return null;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        LayoutParams lp = params instanceof LayoutParams ? (LayoutParams) params : generateDefaultLayoutParams();
        // An isDecor that is already true stays true, and any child added while populate is not
        // running is made decor.
        lp.isDecor |= !populating;
        super.addView(child, index, lp);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return generateDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int h = pageHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Children that are neither decor nor a known page get no layout at all.
            ItemInfo info = lp.isDecor || adapter == null ? null : infoOf(child);
            if (lp.isDecor || info != null) {
                // Decor sits at the current scroll so it covers the visible page; a page at offset
                // 2 with page height 800 gets top 1600 plus the top padding.
                int top = getPaddingTop() + (lp.isDecor ? getScrollY() : (int) (info.offset * h));
                if (info != null) {
                    lp.position = info.position;
                }
                child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(),
                        top + (int) (child.getMeasuredHeight() * (info == null ? 1.0F : info.scale)));
            }
        }
        drawingOrder.clear();
        for (int i = 0; i < getChildCount(); i++) {
            drawingOrder.add(getChildAt(i));
        }
        Collections.sort(drawingOrder, new ViewPositionComparator());
        // Snaps the scroll to the current page after a layout, such as after a resize, but not
        // during a drag or a settle, which this would cut short.
        if (settler == null && !dragging) {
            scrollTo(0, currentItem * h);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Decor views stay where they are on screen.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (((LayoutParams) child.getLayoutParams()).isDecor) {
                // Moves each decor child so its top equals the new scrollY plus the top padding,
                // which cancels the scroll.
                child.offsetTopAndBottom(t + getPaddingTop() - child.getTop());
            }
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Falls back to index order when children have changed since the last layout.
        return drawingOrder.size() == childCount ? indexOfChild(drawingOrder.get(i)) : i;
    }

    private void settle() {
        if (settler != null) {
            settler.cancel();
        }
        settler = null;
        // Computed before the animator is made, so a later change of currentItem starts a new
        // settle rather than retargeting this one.
        int target = currentItem * pageHeight();
        // Nothing is animated before the first layout or when the scroll is already in place.
        if (pageHeight() <= 0 || target == getScrollY()) {
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofInt(getScrollY(), target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
                // Clears settler at the end only if no newer settle has replaced it, so that
                // onLayout can snap again.
                if (animation.getAnimatedFraction() >= 1.0F && settler == animation) {
                    settler = null;
                }
            }
        });
        settler = animator;
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes the gesture from the children once the finger passes the paging slop;
                // lastY restarts here so the page does not jump by the slop distance.
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false with no pages lets the touch pass to the parent.
        if (adapter == null || adapter.b() == 0) {
            return false;
        }
        if (velocity == null) {
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(ev);
        int h = pageHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    if (settler != null) {
                        settler.cancel();
                        settler = null;
                    }
                    // Once dragging starts, parents are barred from intercepting the rest of the
                    // gesture.
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // The drag is bounded to the neighbouring pages: from page 2 of 5 with height
                    // 800, scrollY stays within 800 to 2400.
                    int min = Math.max(0, currentItem - 1) * h;
                    int max = Math.min(adapter.b() - 1, currentItem + 1) * h;
                    // A finger moving up makes lastY minus y positive, which raises scrollY and
                    // brings the next page in.
                    scrollTo(0, (int) Math.max(min, Math.min(max, getScrollY() + lastY - ev.getY())));
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && h > 0) {
                    velocity.computeCurrentVelocity(1000);
                    float v = velocity.getYVelocity();
                    // floorDiv splits scrollY into a page and a fraction: 1000 with height 800
                    // gives page 1 and offset 0.25.
                    int page = Math.floorDiv(getScrollY(), h);
                    float offset = (getScrollY() - page * h) / (float) h;
                    dragging = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        // Above minFling the direction decides: a positive velocity (finger moving
                        // down) goes to page, otherwise to page plus 1; slower releases round, so
                        // page 1 with offset 0.6 gives 2 and with 0.25 gives 1.
                        setCurrentItem(Math.abs(v) > minFling ? (v > 0 ? page : page + 1) : (int) (page + offset + 0.5F));
                    } else {
                        // A cancelled drag returns to the page it started from, since currentItem
                        // does not change during a drag.
                        setCurrentItem(currentItem);
                    }
                }
                // Also clears dragging when h is 0, and the tracker is recycled after every up or
                // cancel so the next gesture obtains a fresh one.
                dragging = false;
                velocity.recycle();
                velocity = null;
                break;
            default:
                break;
        }
        return true;
    }
}
