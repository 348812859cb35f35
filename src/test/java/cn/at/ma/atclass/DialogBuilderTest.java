/*
 * Builds a dialog with DialogBuilder, shows it, and checks the views found through ViewIds: title,
 * message, and a button bar with cancel first and OK last. It then checks that a title set after
 * show reaches the view at once. A dialog with only a message and an OK button must hide the title
 * and hold a single button.
 */
package cn.at.ma.atclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.at.ma.util.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogBuilderTest {

    @Test
    public void showsTitleMessageAndCancelThenOk() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // An array so the lambdas can write to it. 1 marks OK and 2 marks cancel.
        final int[] clicked = {0};
        DialogBuilder builder = new DialogBuilder(activity).setTitle("Log out").setMessage("Sure?")
                .setOkButton(v -> clicked[0] = 1).setCancelButton(v -> clicked[0] = 2);
        builder.show();
        assertTrue(builder.dialog.isShowing());
        assertEquals("Log out", ((TextView) builder.dialog.findViewById(ViewIds.title)).getText().toString());
        assertEquals("Sure?", ((TextView) builder.dialog.findViewById(ViewIds.message)).getText().toString());
        LinearLayout bar = builder.dialog.findViewById(ViewIds.buttonBar);
        // Three children: cancel, another view between them, and OK.
        assertEquals(3, bar.getChildCount());
        assertSame(builder.cancelButton, bar.getChildAt(0));
        assertSame(builder.okButton, bar.getChildAt(2));
        // No text was given for OK, so its default label shows.
        assertEquals("OK", ((Button) bar.getChildAt(2)).getText().toString());
        bar.getChildAt(2).performClick();
        assertEquals(1, clicked[0]);

        // Set after show, the title goes straight to the view; with no title it is gone.
        builder.setTitle("Again");
        assertEquals("Again", ((TextView) builder.dialog.findViewById(ViewIds.title)).getText().toString());
        // A null listener still adds the OK button, as the single child counted below shows.
        DialogBuilder plain = new DialogBuilder(activity).setMessage("m").setOkButton(null);
        plain.show();
        assertEquals(View.GONE, plain.dialog.findViewById(ViewIds.title).getVisibility());
        assertEquals(1, ((LinearLayout) plain.dialog.findViewById(ViewIds.buttonBar)).getChildCount());
    }
}
