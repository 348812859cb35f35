/*
 * Checks how WeChat answers reach LoginManager's listeners. WeChatApp.answer sets the code that
 * WeChat replies with, and the reply comes back as an Intent that starts WXEntryActivity. That
 * activity passes the code and a message to the listeners and then finishes. Both a login and a
 * web page share are driven, covering the denied and cancelled codes.
 */
package cn.at.ma.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.at.ch.R;
import cn.at.ch.wxapi.WXEntryActivity;
import cn.at.ma.net.share.WeChatShare;
import wechat.WeChatApp;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatAuthTest {
    private Activity host;
    private final List<String> results = new ArrayList<>();
    private final LoginListener listener = new LoginListener() {
        @Override
        public void onLoginResult(int code, String details) {
            // Keeps each result as code and message, so the order and values of both replies can
            // be compared.
            results.add(code + ":" + details);
        }

        @Override
        public void onTokenChanged(String token) {
        }

        @Override
        public void onLogout() {
        }
    };

    @Before
    public void setUp() throws Exception {
        host = Robolectric.setupActivity(Activity.class);
        LoginManager.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        LoginManager.getInstance().removeListener(listener);
        // answer is static and LoginManager a shared instance, so both are put back for later
        // tests.
        WeChatApp.answer = BaseResp.ErrCode.ERR_OK;
    }

    /** Lets the system start the WXEntryActivity that WeChat answered to; true when it finished. */
    private boolean deliver() {
        Intent answer = shadowOf(host).getNextStartedActivity();
        // Builds the entry activity from the Intent the host was asked to start, as the system
        // would.
        return Robolectric.buildActivity(WXEntryActivity.class, answer).create().get().isFinishing();
    }

    @Test
    public void deniedAndCancelledShowTheirMessages() throws Exception {
        WeChatApp.answer = BaseResp.ErrCode.ERR_AUTH_DENIED;
        WeChatAuth.login(host);
        assertTrue(deliver());
        // a share cancelled in WeChat takes the same branch
        WeChatApp.answer = BaseResp.ErrCode.ERR_USER_CANCEL;
        WeChatShare.getInstance(host).shareWebPage("Ask", "Lin: where?", "https://service.example/m/r/r1", null, 0);
        assertTrue(deliver());
        String deny = host.getString(R.string.msg_wx_errcode_deny);
        String cancel = host.getString(R.string.msg_wx_errcode_cancel);
        // ERR_AUTH_DENIED is -4 and ERR_USER_CANCEL is -2, each paired with its own message
        // string.
        assertEquals(List.of("-4:" + deny, "-2:" + cancel), results);
        assertEquals("Cancelled in WeChat", ShadowToast.getTextOfLatestToast());
    }
}
