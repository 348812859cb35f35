/*
 * Checks row rules of the chat adapters without starting the app. One rule is when a row shows its
 * send date. The other is which layout and bubble a message gets from its type, asker flag and
 * sex. The date rule is run twice, on ChatMessageAdapter with built messages and on
 * TextChatAdapter with messages parsed from JSON by ChatSession, and both must give the same
 * pattern.
 */
package cn.at.ma.app.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.at.ch.R;
import cn.at.ma.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {
    /**
     * A fixed base time in milliseconds, so every gap is an exact multiple of MINUTE plus at most
     * one millisecond.
     */
    private static final long T = 1_700_000_000_000L, MINUTE = 60_000;
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    /**
     * Used only as the parent passed to getView.
     */
    private final ListView list = new ListView(activity);

    /**
     * Passes no view to recycle, so each row is built fresh, and returns each row's date view
     * visibility in order.
     */
    private int[] dates(BaseAdapter adapter) {
        int[] shown = new int[adapter.getCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = adapter.getView(i, null, list).findViewById(R.id.sendDateTextView).getVisibility();
        }
        return shown;
    }

    /**
     * Sets asker and sex after construction. The text carries the type, so a row's text shows
     * which message built it.
     */
    private static ChatMessage message(int type, boolean asker, int sex, long time) {
        ChatMessage message = new ChatMessage("r1", type, 1, "Lin", "hi " + type, true, time);
        message.isAsker = asker;
        message.sex = sex;
        return message;
    }

    @Test
    public void dateShowsOnlyAfterAGapOfMoreThanFiveMinutes() throws Exception {
        List<ChatMessage> feed = new ArrayList<>();
        for (long at : new long[]{T, T + 4 * MINUTE, T + 9 * MINUTE, T + 14 * MINUTE + 1}) {
            feed.add(message(1, false, 1, at));
        }
        // The gaps are 4 min, 5 min and 5 min + 1 ms. The first row shows its date, a gap of
        // exactly five minutes keeps it hidden, and one millisecond more shows it.
        int[] expected = {View.VISIBLE, View.GONE, View.GONE, View.VISIBLE};
        assertArrayEquals(expected, dates(new ChatMessageAdapter(activity, feed)));

        TextChatAdapter chat = new TextChatAdapter(activity);
        // The same four times as JSON, parsed through ChatSession, must give the same
        // visibilities.
        chat.setItems(ChatSession.parse(new JSONObject("{\"cms\":[{\"time\":" + T + "},{\"time\":" + (T + 4 * MINUTE)
                + "},{\"time\":" + (T + 9 * MINUTE) + "},{\"time\":" + (T + 14 * MINUTE + 1) + "}]}")).messages);
        assertArrayEquals(expected, dates(chat));
    }

    @Test
    public void layoutFollowsTypeAndSide() {
        List<ChatMessage> feed = List.of(message(1, true, 2, T), message(1, false, 1, T), message(1, false, 2, T),
                message(3, true, 1, T), message(3, false, 1, T), message(0, false, 1, T), message(9, false, 1, T));
        ChatMessageAdapter adapter = new ChatMessageAdapter(activity, feed);
        int[] types = new int[feed.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = adapter.getItemViewType(i);
        }
        // Type 1 maps to 3 when the asker sent it and to 4 otherwise, and type 3 maps to 1 or 2
        // the same way. Type 0 maps to 0, and the unlisted type 9 maps to 5.
        assertArrayEquals(new int[]{3, 4, 4, 1, 2, 0, 5}, types);

        // The asker's row gets the outgoing bubble aligned to the right. Other rows get the boy or
        // girl bubble by sex 1 or 2 and no right alignment.
        int[] bubbles = {R.drawable.background_chatto, R.drawable.background_chatfrom_boy, R.drawable.background_chatfrom_girl};
        for (int i = 0; i < 3; i++) {
            TextView text = (TextView) adapter.getView(i, null, list).findViewById(R.id.chatTextView);
            assertEquals(bubbles[i], shadowOf(text.getBackground()).getCreatedFromResId());
            int right = ((RelativeLayout.LayoutParams) text.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            assertEquals(i == 0, right != 0);
        }
        // The asker's type 3 row has no text view, only a map image aligned to the right.
        View map = adapter.getView(3, null, list);
        assertNull(map.findViewById(R.id.chatTextView));
        assertNotEquals(0, ((RelativeLayout.LayoutParams) map.findViewById(R.id.mapImageView).getLayoutParams())
                .getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
        // Type 9 still shows its text, but in the message text view.
        assertEquals("hi 9", ((TextView) adapter.getView(6, null, list).findViewById(R.id.messageTextView)).getText().toString());
    }
}
