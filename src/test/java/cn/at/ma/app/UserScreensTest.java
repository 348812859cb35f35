package cn.at.ma.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.at.ch.R;
import cn.at.ch.wxapi.WXEntryActivity;
import cn.at.ma.app.user.MobileLoginActivity;
import cn.at.ma.atclass.WebviewActivity;
import cn.at.ma.util.LoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {
    private Screens app;

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Looks ids up only under the user page's root view, so a view with the same id elsewhere in
     * the activity is not found.
     */
    private View view(int id) {
        return app.user().rootView.findViewById(id);
    }

    /**
     * Robolectric records intents instead of launching them. Each call takes the next one off that
     * queue and gives null once none is left, which the settings test checks after back.
     */
    private Intent started() {
        return shadowOf(app.activity.getApplication()).getNextStartedActivity();
    }

    /**
     * The nickname view can still be null while the page loads, hence the null check before its
     * text is compared. Once the name matches, the logged-out panel must be gone.
     */
    private void awaitUserCentre(String nick) throws Exception {
        Screens.waitFor(() -> view(R.id.user_center_view).isShown() && app.user().nicknameView != null
                && nick.equals(app.user().nicknameView.getText().toString()));
        assertEquals(View.GONE, view(R.id.logout_view).getVisibility());
    }

    @Test
    public void userCentreAfterMobileLogin() throws Exception {
        app = new Screens().start();
        Screens.waitFor(() -> view(R.id.logout_view).isShown());
        view(R.id.mobile_login).performClick();
        Intent login = started();
        assertEquals(MobileLoginActivity.class.getName(), login.getComponent().getClassName());
        // The click only recorded an intent, so the test builds the login activity from that
        // intent itself, then fills and submits the form.
        Activity form = Robolectric.buildActivity(MobileLoginActivity.class, login).setup().get();
        ((EditText) form.findViewById(R.id.et_mobile)).setText("13800000001");
        ((EditText) form.findViewById(R.id.et_pass)).setText("secret1");
        form.findViewById(R.id.btn_confirm).performClick();
        awaitUserCentre("Lin");
        String shown = Screens.texts(view(R.id.user_center_view));
        // The page's texts, joined in view order, must contain this exact run of lines for the
        // seeded user.
        assertTrue(shown, shown.contains("Lin\nShanghai・Huangpu\nHelper\n0/1\n1/2\n42\n12\n"));
        // A mobile login shows the mobile badge in colour and the WeChat badge grey. The WeChat
        // test expects the reverse.
        assertEquals(R.drawable.ic_auth_mobile, shadowOf(((ImageView) view(R.id.iv_mobile)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_auth_wechat_grey, shadowOf(((ImageView) view(R.id.iv_wechat)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void userCentreAfterWeChatLogin() throws Exception {
        app = new Screens().start();
        Screens.waitFor(() -> view(R.id.logout_view).isShown());
        view(R.id.wx_login).performClick();
        Intent wechat = started();
        assertEquals(WXEntryActivity.class.getName(), wechat.getComponent().getClassName());
        // Building the WeChat entry activity from the recorded intent is what completes this login
        // here.
        Robolectric.buildActivity(WXEntryActivity.class, wechat).setup();
        awaitUserCentre("Wei");
        // The avatar can arrive after the nickname, so the test waits until the head image holds a
        // bitmap.
        Screens.waitFor(() -> ((ImageView) view(R.id.iv_head)).getDrawable() instanceof BitmapDrawable);
        assertEquals(R.drawable.ic_auth_wechat, shadowOf(((ImageView) view(R.id.iv_wechat)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_auth_mobile_grey, shadowOf(((ImageView) view(R.id.iv_mobile)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void settingsPanelOpensFeedbackAndTheWebPagesAndBackClosesIt() throws Exception {
        // login before start means the app opens with this user already signed in.
        app = new Screens().login("13900000002", "secret2").start();
        awaitUserCentre("Mei");
        view(R.id.setting).performClick();
        Screens.waitFor(() -> view(R.id.setbg_view).isShown() && view(R.id.set_help).isShown());
        view(R.id.set_help).performClick();
        Intent help = started();
        assertEquals(WebviewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("qa", help.getStringExtra("type"));
        assertEquals(app.server.base() + "/m/qa", help.getStringExtra("url"));
        view(R.id.set_agree).performClick();
        assertEquals("agree", started().getStringExtra("type"));
        view(R.id.set_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), started().getComponent().getClassName());

        // Back closes the settings panel first. Afterwards a click on its help item launches
        // nothing, and the activity keeps running.
        app.back();
        Screens.waitFor(() -> !view(R.id.setbg_view).isShown());
        view(R.id.set_help).performClick();
        assertNull(started());
        assertTrue(!app.activity.isFinishing());
    }

    private void answerLogoutDialog(int button) {
        view(R.id.logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picks the dialog button by its resource text, so the same helper answers with either
        // cancel or OK.
        Screens.withText(dialog.getWindow().getDecorView(), app.activity.getString(button)).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void logoutAfterTheConfirmDialog() throws Exception {
        app = new Screens().login("13900000002", "secret2").start();
        awaitUserCentre("Mei");
        // Cancel must leave the user logged in. Only OK clears the user info and shows the logout
        // toast.
        answerLogoutDialog(R.string.button_cancel);
        assertNotNull(LoginManager.getInstance().getUserInfo());
        answerLogoutDialog(R.string.button_ok);
        Screens.waitFor(() -> view(R.id.logout_view).isShown());
        assertNull(LoginManager.getInstance().getUserInfo());
        assertEquals(app.activity.getString(R.string.suc_logout), ShadowToast.getTextOfLatestToast());
        // the next start knows nothing of Mei
        app.restart();
        Screens.waitFor(() -> view(R.id.logout_view).isShown());
        assertNull(LoginManager.getInstance().getUserInfo());
    }
}
