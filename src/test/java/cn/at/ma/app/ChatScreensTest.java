/*
 * Robolectric tests that start the app through Screens on the test servers, open chat details from
 * the grid and check the grid order and pull-to-refresh, paging with its barrage, talk with and
 * without a login, pinning across a restart, sharing and the back key. Details are found in the
 * ViewPager by their rid, and barrage lines are recorded by listening for child views added to a
 * detail's barrage view.
 */
package cn.at.ma.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.at.ch.R;
import cn.at.ch.wxapi.WXEntryActivity;
import cn.at.ma.app.chat.ChatDetail;
import cn.at.ma.app.chat.ChatItemList;
import cn.at.ma.app.chat.ChatMain;
import cn.at.ma.util.LoginManager;
import wechat.WeChatApp;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The barrage measures its text, which takes native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatScreensTest {
    /**
     * Each test assigns this before acting, and stop ends the activity and the server it started.
     */
    private Screens app;

    @After
    public void stop() {
        app.stop();
    }

    /** Taps a cell of the grid and waits until its chat's pages show, with the detail loaded. */
    private ChatDetail open(int cell) throws Exception {
        // The fragment is taken before the tap, so the wait polls that same instance.
        ChatFragment chat = app.chat();
        app.tapCell(cell);
        // Grid cell n belongs to rid "r" + (n + 1); detail(cell) is looked up again on each poll
        // because the pager adds its children while the wait runs.
        Screens.waitFor(() -> chat.isPagesVisible() && detail(cell) != null && detail(cell).getDetailItem() != null);
        return detail(cell);
    }

    private static ViewPager pager() {
        return (ViewPager) ChatMain.getInstance().findViewById(R.id.viewpager);
    }

    /**
     * Matches on the item's rid rather than the child index, so the order in which the pager adds
     * children does not matter; children with no item yet are skipped, and null means no child
     * matches.
     */
    private static ChatDetail detail(int page) {
        for (int i = 0; i < pager().getChildCount(); i++) {
            ChatDetail detail = (ChatDetail) pager().getChildAt(i);
            if (detail.getDetailItem() != null && detail.getDetailItem().rid.equals("r" + (page + 1))) {
                return detail;
            }
        }
        return null;
    }

    /** The lines that scroll through a detail's barrage from now on. */
    private static List<String> barrage(ChatDetail detail) {
        // Only views added after this call are recorded, so lines already on screen are left out;
        // the returned list keeps filling as the barrage adds views.
        List<String> lines = new ArrayList<>();
        ((ViewGroup) detail.findViewById(R.id.sv_danmaku)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Every child added to the barrage view is taken to be a TextView.
                lines.add(((TextView) child).getText().toString());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return lines;
    }

    /** Lets a shown detail open its barrage stream (half a second after it shows). */
    private static void streamOpens() throws InterruptedException {
        // 600 ms of looper clock moves past the half-second delay, and the 500 ms of real sleep
        // lets work on other threads go on.
        Screens.run(600);
        Thread.sleep(500);
    }

    @Test
    public void gridShowsTheChatsNearestFirst() throws Exception {
        app = new Screens().start();
        // texts joins the visible texts with newlines, so the checks fix which chat is shown first
        // and which last.
        String grid = Screens.texts(app.chat().refreshLayout);
        assertTrue(grid, grid.startsWith("Where is a quiet cafe around here?\nTry the one behind the library.\nLin · Mei\n"));
        assertTrue(grid.endsWith("Best noodles nearby?\nLin · Wei\n"));

        // pulled down past the threshold, the grid loads again
        ChatItemList shown = app.chat().chatListData;
        View pull = app.chat().refreshLayout;
        long t = SystemClock.uptimeMillis();
        // Eleven events 50 ms apart: a down at y=100, nine moves each 40 px lower (y=140 to 460),
        // and an up at y=500, a pull of 400 px.
        for (int i = 0; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : i < 10
                    ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 100, 100 + i * 40, 0));
        }
        // Passes only when a new list object has replaced the old one and the adapter holds four
        // items.
        Screens.waitFor(() -> app.chat().chatListData != shown && app.chat().listAdapter.getItemCount() == 4);
    }

    @Test
    public void pagesThroughDetailsWithTheBarrageOfTheShownOne() throws Exception {
        app = new Screens().login("13800000001", "secret1").start();
        ChatDetail first = open(0);
        assertTrue(Screens.texts(first).contains("It opens at eight.\nLin (me)\nThanks!\n"));
        TextView bubble = (TextView) first.findViewById(R.id.tv_at);
        // The bubble stays invisible until the head view is tapped, then shows that chat's text
        // from the test data.
        assertEquals(View.INVISIBLE, bubble.getVisibility());
        first.findViewById(R.id.v_athead).performClick();
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals("Try the one behind the library.", bubble.getText().toString());
        // After the pager's b(1), the test waits until ChatMain reports page 1 and the r2 detail
        // is present.
        pager().b(1);
        Screens.waitFor(() -> ChatMain.getInstance().getCurrentPage() == 1 && detail(1) != null);
        ChatDetail second = detail(1);
        assertTrue(Screens.texts(second).contains("Court 3 is free."));
        // Both recorders are attached before the stream opens, so any line either barrage adds
        // from here on is captured.
        List<String> firstLines = barrage(first), secondLines = barrage(second);
        streamOpens();
        // Lines go to r2 and then r1; the shown detail (r2) must display its line, and the r1 line
        // must never reach the first detail's barrage.
        app.publish("r2", "Nice match");
        app.publish("r1", "Not shown");
        Screens.waitFor(() -> secondLines.contains("Nice match"));
        // The extra real and looper time gives a stray r1 line its chance to arrive before the
        // first barrage is checked to be empty.
        Thread.sleep(300);
        Screens.run(100);
        assertEquals(List.of(), firstLines);
    }

    @Test
    public void talkPublishesIntoTheOpenChatsBarrage() throws Exception {
        app = new Screens().login("13900000002", "secret2").start();
        ChatDetail detail = open(0);
        detail.findViewById(R.id.iv_talk).performClick();
        // The wait is needed because et_dan is not present until the talk tap has run.
        Screens.waitFor(() -> app.activity.findViewById(R.id.et_dan) != null);
        View input = app.activity.findViewById(R.id.dan);
        List<String> lines = barrage(detail);
        streamOpens();
        ((EditText) input.findViewById(R.id.et_dan)).setText("Hello there");
        input.findViewById(R.id.btn_dan).performClick();
        Screens.waitFor(() -> lines.contains("Hello there"));
        // After a send the input panel is hidden again.
        assertEquals(View.GONE, input.getVisibility());
    }

    @Test
    public void talkAsksForALoginFirst() throws Exception {
        app = new Screens().start();
        open(0).findViewById(R.id.iv_talk).performClick();
        // 100 ms of looper time lets the login dialog show.
        Screens.run(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.wechat_login).isShown() && dialog.findViewById(R.id.mobile_login).isShown());
        // Without a login the input panel stays hidden and its text field is never added.
        assertEquals(View.GONE, app.activity.findViewById(R.id.dan).getVisibility());
        assertNull(app.activity.findViewById(R.id.et_dan));
    }

    @Test
    public void pinnedChatShowsAtTheNextStartUntilUnpinned() throws Exception {
        app = new Screens().login("13800000001", "secret1").start();
        ChatFragment chat = app.chat();
        View pin = open(1).findViewById(R.id.iv_pin);
        pin.performClick();
        // Pinning puts the chat's rid into the logged-in user's pin and moves its detail into
        // pinLayout, which hides the pages.
        Screens.waitFor(() -> "r2".equals(LoginManager.getInstance().getUserInfo().pin) && chat.pinLayout.getChildCount() == 1);
        assertFalse(chat.isPagesVisible());
        // tapped again, the pinned detail goes back into its page and is unpinned; a third tap pins it again
        pin.performClick();
        // An unpinned user has an empty pin, not null.
        Screens.waitFor(() -> "".equals(LoginManager.getInstance().getUserInfo().pin) && chat.isPagesVisible());
        assertEquals(View.GONE, chat.pinLayout.getVisibility());
        pin.performClick();
        Screens.waitFor(() -> "r2".equals(LoginManager.getInstance().getUserInfo().pin) && chat.pinLayout.getChildCount() == 1);

        // restart clears the static fields as a new process would, so the pinned view at the next
        // start has to be rebuilt from state kept outside them.
        app.restart();
        ChatFragment again = app.chat();
        assertEquals(View.VISIBLE, again.pinLayout.getVisibility());
        ChatDetail pinned = (ChatDetail) again.pinLayout.getChildAt(0);
        Screens.waitFor(() -> Screens.texts(pinned).contains("Court 3 is free."));
        // shared from there, WeChat gets the chat's names and texts
        pinned.findViewById(R.id.iv_share).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.v_share_friend).performClick();
        Screens.run(100);
        // WeChatApp.last holds the last request handed to WeChat; a send to a friend is a
        // SendMessageToWX.Req.
        WXMediaMessage shared = ((SendMessageToWX.Req) WeChatApp.last).message;
        // Title and description use full-width colons, as the app builds them.
        assertEquals("Chat：Mei VS. Wei", shared.title);
        assertEquals("Mei：Any badminton partners tonight? [Wei：I can play after seven.]", shared.description);
        pinned.findViewById(R.id.iv_pin).performClick();
        Screens.waitFor(() -> "".equals(LoginManager.getInstance().getUserInfo().pin) && again.pinLayout.getChildCount() == 0);
    }

    @Test
    public void shareSendsToWeChatAndCopiesTheLink() throws Exception {
        app = new Screens().start();
        ChatDetail detail = open(0);
        detail.findViewById(R.id.iv_share).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.v_share_url).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link is built from the chat's rid (r1 here), and copying it also dismisses the
        // dialog.
        assertEquals("https://service.example/m/r/r1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(dialog.isShowing());

        detail.findViewById(R.id.iv_share).performClick();
        // A new dialog instance must appear, since the first one was dismissed.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.v_share_friend).performClick();
        Screens.run(100);
        // Sharing to a friend starts WXEntryActivity; building that activity from the same intent
        // then shows the success toast.
        Intent wechat = shadowOf(app.activity.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wechat.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, wechat).setup();
        assertEquals(app.activity.getString(R.string.suc_share), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesChatPagesBeforeLeaving() throws Exception {
        app = new Screens().start();
        open(0);
        // The first back only closes the chat pages; the second finishes the activity.
        app.back();
        Screens.waitFor(() -> !app.chat().isPagesVisible());
        assertFalse(app.activity.isFinishing());
        app.back();
        assertTrue(app.activity.isFinishing());
    }
}
