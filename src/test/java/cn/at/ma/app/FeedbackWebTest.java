/*
 * Robolectric tests for the feedback screen and the web-view screen. Feedback is sent through the
 * input's send action, and each row's sending and failed icons are read from a freshly built
 * adapter view; a message's state becomes 1 when the server accepts it and 2 when the send fails.
 * The web screen is opened with type and url extras and checked for its title, the loaded URL,
 * delivery of a second finger's touch, and finishing on another type.
 */
package cn.at.ma.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import cn.at.ch.R;
import cn.at.ma.atclass.WebviewActivity;
import cn.at.ma.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackWebTest {
    /**
     * Set by each test; stop ends what it started, including the server.
     */
    private Screens app;

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Returns only once the activity has an adapter, since every check reads rows from it.
     */
    private static FeedbackActivity open() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Screens.waitFor(() -> feedback.adapter != null);
        return feedback;
    }

    /** The status icons of the last row: {sending, failed}. */
    private static int[] status(FeedbackActivity feedback) {
        // A new row view is built for the last position, so the icons reflect the adapter's
        // current data without waiting for the list to lay out.
        View row = feedback.adapter.getView(feedback.adapter.getCount() - 1, null, feedback.listView);
        return new int[]{row.findViewById(R.id.sendImageView).getVisibility(), row.findViewById(R.id.failImageView).getVisibility()};
    }

    private static ChatMessage send(FeedbackActivity feedback, String text) {
        feedback.inputEdit.setText(text);
        // Fires the send action as the keyboard would; a send that goes ahead clears the input and
        // appends to post.comments, whose last entry is returned.
        feedback.inputEdit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("", feedback.inputEdit.getText().toString());
        return feedback.post.comments.getLast();
    }

    @Test
    public void feedbackIsSentAndShownWithItsStatus() throws Exception {
        app = new Screens().login("13800000001", "secret1");
        FeedbackActivity feedback = open();
        assertEquals(feedback.getString(R.string.about_feedback), feedback.getActionBar().getTitle().toString());
        ChatMessage sent = send(feedback, "The map is slow");
        assertEquals(View.VISIBLE, status(feedback)[0]);
        // State 1 is reached only after the server has accepted the message, and then both icons
        // are gone.
        Screens.waitFor(() -> sent.getState() == 1);
        assertEquals(View.GONE, status(feedback)[0]);
        assertEquals(View.GONE, status(feedback)[1]);
        // A second screen reloads the thread, so the text shown there came back from the server,
        // after the sender's label.
        assertTrue(Screens.texts(open().adapter.getView(0, null, feedback.listView)).contains("Lin (me)\nThe map is slow\n"));

        // With the server stopped, the next send fails: state 2, the failed icon and the
        // network-error toast.
        app.server.stop();
        ChatMessage failed = send(feedback, "Anyone there?");
        Screens.waitFor(() -> failed.getState() == 2);
        assertEquals(View.VISIBLE, status(feedback)[1]);
        assertEquals(feedback.getString(R.string.msg_load_network_error), ShadowToast.getTextOfLatestToast());

        // without its thread the screen says why, and a send keeps the text
        ShadowToast.reset();
        // Opened while the server is down, this screen never gets its thread, so a send keeps the
        // text and only shows the network-error toast.
        FeedbackActivity offline = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        offline.inputEdit.setText("Hello?");
        offline.inputEdit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("Hello?", offline.inputEdit.getText().toString());
        Screens.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(feedback.getString(R.string.msg_load_network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webScreensLoadTheirPageAndOtherTypesClose() throws Exception {
        app = new Screens();
        String url = app.server.base() + "/m/agree";
        Intent agree = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("type", "agree").putExtra("url", url);
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, agree).setup().get();
        assertEquals(web.getString(R.string.about_permit), web.getActionBar().getTitle().toString());
        assertTrue(web.getActionBar().isShowing());
        // The shadow WebView records the last URL it was asked to load.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.wv_agree)).getLastLoadedUrl());
        // a second finger on the page reaches it too
        List<Integer> fingers = new ArrayList<>();
        ((View) web.findViewById(R.id.wv_agree).getParent()).setOnTouchListener((v, e) -> fingers.add(e.getPointerId(e.getActionIndex())));
        // First finger down at (100, 200), with pointer id 0.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        MotionEvent.PointerProperties[] two = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        two[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 100;
        at[0].y = at[1].y = 200;
        at[1].x = 150;
        // A pointer-down whose action carries index 1: two pointers with ids 0 and 1, the second
        // at (150, 200); the check that id 1 was recorded shows the second finger's event reached
        // the parent.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                2, two, at, 0, 0, 1, 1, 0, 0, 0, 0));
        assertTrue(fingers.toString(), fingers.contains(1));
        // The same intent with type news makes the activity finish during setup.
        agree.putExtra("type", "news");
        assertTrue(Robolectric.buildActivity(WebviewActivity.class, agree).setup().get().isFinishing());
    }
}
