package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Stand-in for the support library's RecyclerView, with the members the app calls: a(layout
 * manager), a(adapter), a(af) decoration, a(g) item animator. Each of the adapter's items gets a
 * holder made once (onCreateViewHolder) and is bound (onBindViewHolder) whenever the adapter
 * changes; the grid manager lays the items out with the decorations' offsets, and a vertical drag
 * scrolls them.
 */
public class RecyclerView extends ViewGroup {

    /** Stand-in for RecyclerView.ViewHolder: the item's view. */
    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /** Stand-in for RecyclerView.Adapter: the item count, and the holders it makes and binds. */
    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView recycler;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public final void notifyDataSetChanged() {
            if (recycler != null) {
                // Rebinds at once inside this call, unlike the support library, which marks the
                // data changed and rebinds on the next layout pass.
                recycler.bind();
            }
        }
    }

    private Adapter adapter;
    private GridLayoutManager layout;
    private g animator;
    private final ArrayList<af> decorations = new ArrayList<>();
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    private int contentHeight;
    private float lastY;
    private boolean dragging;
    private final int touchSlop;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void a(GridLayoutManager layoutManager) {
        layout = layoutManager;
        requestLayout();
    }

    public void a(Adapter newAdapter) {
        if (adapter != null) {
            adapter.recycler = null;
        }
        removeAllViews();
        holders.clear();
        adapter = newAdapter;
        if (adapter != null) {
            adapter.recycler = this;
            bind();
        }
    }

    public void a(af decoration) {
        decorations.add(decoration);
        requestLayout();
    }

    public void a(g itemAnimator) {
        animator = itemAnimator;
    }

    @SuppressWarnings("unchecked")
    void bind() {
        int count = adapter.getItemCount();
        while (holders.size() > count) {
            removeView(holders.remove(holders.size() - 1).itemView);
        }
        // Every item gets its own holder, made once and never recycled, unlike the support
        // library, which binds holders only for items in view and reuses them.
        for (int i = 0; i < count; i++) {
            if (i == holders.size()) {
                // The view type is always 0 here, while the support library asks the adapter's
                // getItemViewType for the position.
                ViewHolder holder = adapter.onCreateViewHolder(this, 0);
                holders.add(holder);
                addView(holder.itemView);
                if (animator != null) {
                    animator.animateAdd(holder.itemView);
                }
            }
            adapter.onBindViewHolder(holders.get(i), i);
        }
        requestLayout();
    }

    void offsets(View item, Rect out) {
        Rect one = new Rect();
        out.setEmpty();
        for (af decoration : decorations) {
            decoration.a(one, item);
            out.left += one.left;
            out.top += one.top;
            out.right += one.right;
            out.bottom += one.bottom;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = layout == null ? 0 : layout.layout(this, width, false);
        setMeasuredDimension(width, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        contentHeight = layout == null ? 0 : layout.layout(this, r - l, true);
        scrollTo(0, Math.max(0, Math.min(getScrollY(), contentHeight - getHeight())));
    }

    @Override
    protected int computeVerticalScrollRange() {
        return Math.max(contentHeight, getHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - lastY) > touchSlop
                && (canScrollVertically(1) || canScrollVertically(-1))) {
            dragging = true;
        }
        return dragging;
    }

    /**
     * Scrolling stops when the finger lifts, unlike the support library, which flings on with the
     * release velocity.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int y = (int) (getScrollY() + lastY - ev.getY());
            scrollTo(0, Math.max(0, Math.min(y, contentHeight - getHeight())));
            lastY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
        }
        return true;
    }
}
