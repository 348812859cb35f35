package android.support.v4.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Stand-in for the support library's ViewPager, with the members the app calls. The adapter's pages
 * lie side by side, one pager width apart; the current page and one on either side are
 * instantiated, the others destroyed. A horizontal drag moves the pages, and letting go (or a
 * fling) settles on a page. Listeners hear scrolls, state changes and selections, and the page
 * transformer gets every page's position on each scroll.
 * a(am)/setAdapter, a() adapter, b(int) current item, b() current item, c() clears listeners,
 * a(cf) adds one, a(boolean, cg)/setPageTransformer.
 */
public class ViewPager extends ViewGroup {
    private static final int IDLE = 0;
    private static final int DRAGGING = 1;
    private static final int SETTLING = 2;

    /** Stand-in for ViewPager.PageTransformer: the same thing as cg under its own method name. */
    public interface PageTransformer extends cg {
        void transformPage(View page, float position);

        @Override
        default void a(View page, float position) {
            transformPage(page, position);
        }
    }

    private static final class Item {
        Object object;
        int position;
    }

    private am adapter;
    private int current;
    private final ArrayList<Item> items = new ArrayList<>();
    private final ArrayList<cf> listeners = new ArrayList<>();
    private cg transformer;
    private boolean reverseDrawing;
    private int state = IDLE;
    /** Until the first layout, as in the library, pages are made when the pager is measured. */
    private boolean firstLayout = true;
    private boolean dragging;
    private boolean unableToDrag;
    private float downX;
    private float downY;
    private float lastX;
    private VelocityTracker velocity;
    private ValueAnimator settler;
    private final int touchSlop;
    private final int minFling;
    private final int flingDistance;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledPagingTouchSlop();
        minFling = (int) (400 * context.getResources().getDisplayMetrics().density);
        flingDistance = (int) (25 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(PagerAdapter adapter) {
        a(adapter);
    }

    /**
     * Unlike the library's setAdapter, this stub registers no data-set observer on the new
     * adapter, so the adapter's change notifications never repopulate the pager. Old items are
     * also destroyed without the startUpdate and finishUpdate calls the library makes around them.
     */
    public void a(am newAdapter) {
        if (adapter != null) {
            for (Item item : items) {
                adapter.destroyItem(this, item.position, item.object);
            }
            items.clear();
            current = 0;
            scrollTo(0, 0);
        }
        adapter = newAdapter;
        if (firstLayout) {
            requestLayout();
        } else {
            populate();
        }
    }

    public am a() {
        return adapter;
    }

    public int b() {
        return current;
    }

    public void b(int item) {
        setItem(item, 0);
    }

    private void setItem(int item, float speed) {
        if (adapter == null || adapter.b() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.b() - 1));
        boolean changed = item != current;
        current = item;
        if (!firstLayout) {
            populate();
        }
        if (changed) {
            for (cf listener : new ArrayList<>(listeners)) {
                listener.a(item);
            }
        }
        if (!firstLayout && pageWidth() > 0) {
            settle(item * pageWidth(), speed);
        }
    }

    public void c() {
        listeners.clear();
    }

    public void a(cf listener) {
        listeners.add(listener);
    }

    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer pageTransformer) {
        a(reverseDrawingOrder, pageTransformer);
    }

    public void a(boolean reverseDrawingOrder, cg pageTransformer) {
        transformer = pageTransformer;
        reverseDrawing = reverseDrawingOrder;
        setChildrenDrawingOrderEnabled(pageTransformer != null);
        transformPages();
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /** Keeps the current page and its neighbours instantiated, and no others. */
    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.b();
        for (int i = items.size() - 1; i >= 0; i--) {
            Item item = items.get(i);
            if (Math.abs(item.position - current) > 1 || item.position >= count) {
                items.remove(i);
                adapter.destroyItem(this, item.position, item.object);
            }
        }
        // the current page first, then its neighbours
        for (int p : new int[]{current, current - 1, current + 1}) {
            if (p >= 0 && p < count && itemAt(p) == null) {
                Item item = new Item();
                item.position = p;
                item.object = adapter.instantiateItem(this, p);
                items.add(item);
            }
        }
        requestLayout();
    }

    private Item itemAt(int position) {
        for (Item item : items) {
            if (item.position == position) {
                return item;
            }
        }
        return null;
    }

    private Item itemOf(View child) {
        for (Item item : items) {
            if (adapter.isViewFromObject(child, item.object)) {
                return item;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (firstLayout) {
            populate();
        }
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
        firstLayout = false;
        int w = pageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Item item = adapter == null ? null : itemOf(child);
            if (item != null) {
                int left = getPaddingLeft() + item.position * w;
                child.layout(left, getPaddingTop(), left + w, getPaddingTop() + child.getMeasuredHeight());
            }
        }
        if (state == IDLE && getScrollX() != current * w) {
            scrollTo(current * w, 0);
        } else {
            transformPages();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int w = pageWidth();
        if (w <= 0) {
            return;
        }
        int position = Math.floorDiv(l, w);
        int pixels = l - position * w;
        for (cf listener : new ArrayList<>(listeners)) {
            listener.a(position, pixels / (float) w, pixels);
        }
        transformPages();
    }

    private void transformPages() {
        int w = pageWidth();
        if (transformer == null || w <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!child.isLayoutRequested()) {
                transformer.a(child, (child.getLeft() - getPaddingLeft() - getScrollX()) / (float) w);
            }
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        ArrayList<View> order = new ArrayList<>();
        for (int c = 0; c < childCount; c++) {
            order.add(getChildAt(c));
        }
        Collections.sort(order, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                return Integer.compare(a.getLeft(), b.getLeft());
            }
        });
        return indexOfChild(order.get(reverseDrawing ? childCount - 1 - i : i));
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            for (cf listener : new ArrayList<>(listeners)) {
                listener.b(newState);
            }
        }
    }

    private void settle(int targetX, float speed) {
        if (settler != null) {
            settler.cancel();
        }
        int distance = Math.abs(targetX - getScrollX());
        if (distance == 0) {
            setState(IDLE);
            return;
        }
        setState(SETTLING);
        long duration = speed > minFling ? 4 * Math.round(1000f * distance / speed)
                : (long) (100 + 300f * distance / pageWidth());
        settler = ValueAnimator.ofInt(getScrollX(), targetX).setDuration(Math.min(duration, 600));
        settler.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        settler.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    setState(IDLE);
                }
            }
        });
        settler.start();
    }

    private void startDrag() {
        dragging = true;
        if (settler != null) {
            settler.cancel();
        }
        setState(DRAGGING);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                unableToDrag = false;
                dragging = false;
                if (state == SETTLING) {
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !unableToDrag) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    if (dx > touchSlop && dx * 0.5f > dy) {
                        startDrag();
                        lastX = ev.getX();
                    } else if (dy > touchSlop) {
                        unableToDrag = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                unableToDrag = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.b() == 0) {
            return false;
        }
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            track(ev);
        }
        int w = pageWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    int min = Math.max(0, current - 1) * w;
                    int max = Math.min(adapter.b() - 1, current + 1) * w;
                    int x = (int) Math.max(min, Math.min(max, getScrollX() + lastX - ev.getX()));
                    lastX = ev.getX();
                    scrollTo(x, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && w > 0) {
                    velocity.computeCurrentVelocity(1000);
                    float v = velocity.getXVelocity();
                    int page = Math.floorDiv(getScrollX(), w);
                    float offset = (getScrollX() - page * w) / (float) w;
                    int target;
                    if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                        target = current;
                    } else if (Math.abs(v) > minFling && Math.abs(ev.getX() - downX) > flingDistance) {
                        target = v > 0 ? page : page + 1;
                    } else {
                        target = (int) (page + offset + 0.5f);
                    }
                    dragging = false;
                    setItem(target, Math.abs(v));
                }
                if (velocity != null) {
                    velocity.recycle();
                    velocity = null;
                }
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
}
