/*
 * Queues two lines on a BarrageRelativeLayout in bottom mode and steps the main looper by hand.
 * One task shows the newest queued line as an animated child. Twelve seconds of looper time later,
 * both lines are gone and nothing is left scheduled.
 */
package cn.at.ma.atclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarrageRelativeLayoutTest {

    @Test
    public void bottomLoopShowsQueuedLinesNewestFirstAndEndsWhenEmpty() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        BarrageRelativeLayout barrage = new BarrageRelativeLayout(activity);
        activity.setContentView(barrage, new ViewGroup.LayoutParams(400, 300));
        // Runs the pending layout so the barrage has its 400 x 300 size before any line is placed.
        shadowOf(Looper.getMainLooper()).idle();

        barrage.addMessage("first");
        barrage.addMessage("second");
        barrage.start(BarrageRelativeLayout.MSG_BOTTOM_BARRAGE);
        // A single task takes one line off the queue, and the line left behind is the first one
        // added.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(1, barrage.messages.size());
        assertEquals(1, barrage.getChildCount());
        TextView line = (TextView) barrage.getChildAt(0);
        assertEquals("second", line.getText().toString());
        assertTrue(line.getAnimation() instanceof TranslateAnimation);
        // The line is placed inside the 300 px height.
        assertTrue(((ViewGroup.MarginLayoutParams) line.getLayoutParams()).topMargin < 300);

        // Both lines scroll across within ten seconds and are removed; the empty queue ends the loop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(0, barrage.getChildCount());
        assertEquals(0, barrage.messages.size());
        // With the queue empty, no further task is posted: the looper is idle and reports no next
        // task time.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
