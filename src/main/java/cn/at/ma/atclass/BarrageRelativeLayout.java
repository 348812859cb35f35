/*
 * Scrolls text items from the right edge to the left, one per tick of a Handler loop that
 * reschedules itself. start chooses the loop by message code. MSG_TOP_BARRAGE repeats random
 * messages without removing them until cancelAll. MSG_BOTTOM_BARRAGE takes messages off the front
 * of the list and stops once the list is empty. Each item goes in a random row sized from
 * measureTextHeight and the measured height, and its view is removed when its animation ends.
 */
package cn.at.ma.atclass;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.Random;

public class BarrageRelativeLayout extends RelativeLayout {
    public static int MSG_TOP_BARRAGE = 0xa1;
    public static int MSG_BOTTOM_BARRAGE = 0xa2;
    /**
     * Made without a Looper argument, so it runs on the thread that builds the layout, where
     * addView and startAnimation must be called.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_TOP_BARRAGE) {
                // Picks without removing, so the list must hold at least one message before this
                // loop starts; nextInt(0) throws.
                String text = messages.get(random.nextInt(messages.size()));
                final BarrageItem item = new BarrageItem(BarrageRelativeLayout.this, text);
                // Starts at the inner right edge and ends at minus the text width, so the item
                // leaves fully on the left: a 1080-wide view and 200-wide text move from 1080 to
                // -200.
                int fromXDelta = getRight() - getLeft() - getPaddingLeft();
                int toXDelta = -item.textWidth;
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.topMargin = item.topMargin;
                addView(item.textView, lp);
                TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
                animation.setDuration(item.duration);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                // Holds the end position until the end callback removes the view, so the text does
                // not jump back first.
                animation.setFillAfter(true);
                animation.setAnimationListener(new TranslateAnimation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        item.textView.clearAnimation();
                        removeView(item.textView);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                item.textView.startAnimation(animation);
                //delay
                int delay = (int) (Math.random() * 1000);
                // Reschedules 0 to 999 ms later, so items overlap; only cancelAll, or start via
                // cancelAll, stops this loop.
                sendEmptyMessageDelayed(MSG_TOP_BARRAGE, delay);
            } else if (msg.what == MSG_BOTTOM_BARRAGE) {
                // The only exit of this loop: with no messages left nothing is rescheduled, and
                // addMessage alone does not restart it.
                if (messages == null || messages.size() <= 0) return;
                // addMessage inserts at index 0, so the newest message shows first: adding "a"
                // then "b" gives [b, a] and "b" appears first.
                String text =messages.removeFirst();
                final BarrageItem item = new BarrageItem(BarrageRelativeLayout.this, text);
                int fromXDelta = getRight() - getLeft() - getPaddingLeft();
                int toXDelta = -item.textWidth;
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.topMargin = item.topMargin;
                addView(item.textView, lp);
                TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
                animation.setDuration(item.duration);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setFillAfter(true);
                animation.setAnimationListener(new TranslateAnimation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        item.textView.clearAnimation();
                        removeView(item.textView);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                item.textView.startAnimation(animation);
                //delay
                int delay = (int) (Math.random() * 1000);
                sendEmptyMessageDelayed(MSG_BOTTOM_BARRAGE, delay);
            }
        }
    };
    Context context;
    /**
     * Seeded with the clock and shared with BarrageItem for colour and row choices.
     */
    Random random = new Random(System.currentTimeMillis());
    /**
     * Durations are in milliseconds and sizes go to TextView.setTextSize; BarrageItem draws each
     * item's values between these bounds.
     */
    int maxDuration = 10000;
    int minDuration = 5000;
    int maxTextSize = 24;
    int minTextSize = 16;
    /**
     * Filled by onWindowFocusChanged, or lazily by the first BarrageItem; a rows value of zero
     * means not yet measured.
     */
    int height = 0;
    int itemHeight = 0;
    int rows = 0;
    LinkedList<String> messages = null;

    public BarrageRelativeLayout(Context context) {
        this(context, null);
    }

    public BarrageRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarrageRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        messages = new LinkedList<>();
    }

    public static float measureTextWidth(BarrageItem item, String text) {
        Rect bounds = new Rect();
        TextPaint paint = item.textView.getPaint();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }


    /**
     * Measures a fixed sample string at the largest text size so a row fits the tallest item; the
     * owner-only BarrageItem just carries the TextView.
     */
    final int measureTextHeight() {
        final BarrageItem item = new BarrageItem(this);
        item.textView = new TextView(context);
        item.textView.setText("no null data");
        item.textView.setTextSize(maxTextSize);
        Rect bounds = new Rect();
        TextPaint paint = item.textView.getPaint();
        paint.getTextBounds("no null data", 0, "no null data".length(), bounds);
        return bounds.height();
    }

    /**
     * Removing both codes drops any pending tick of either loop; items already on screen finish
     * their animation.
     */
    public final void cancelAll() {
        handler.removeMessages(MSG_TOP_BARRAGE);
        handler.removeMessages(MSG_BOTTOM_BARRAGE);
    }

    /**
     * start
     */
    public final void start(int what) {
        // Cancels first so at most one loop runs; calling start twice does not double the rate.
        cancelAll();
        handler.sendEmptyMessage(what);
    }

    public final void addMessage(String content) {
        messages.add(0, content);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Recomputed on each focus change: a view 900 high with 30-high rows gives 30 rows.
        this.height = getMeasuredHeight();
        this.itemHeight = measureTextHeight();
        this.rows = height / itemHeight;
    }

}
