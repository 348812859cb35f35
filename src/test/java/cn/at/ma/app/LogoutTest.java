package cn.at.ma.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.at.ch.R;
import cn.at.ma.model.UserProfile;
import cn.at.ma.net.JsonResponseHandler;
import cn.at.ma.net.StandIns;
import cn.at.ma.util.DialogHelper;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.LoginListener;
import cn.at.ma.util.LoginManager;
import loopback.StubServer;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private final List<String> answers = new ArrayList<>();

    private void request(String url, RequestParams params) throws Exception {
        int before = answers.size();
        HttpHelper.post(url, params, new JsonResponseHandler() {
            @Override
            protected void handleSuccess(JSONObject response) {
                answers.add("ok");
            }

            @Override
            protected void handleFailure(int statusCode, String content) {
                answers.add("fail:" + statusCode);
            }
        });
        StandIns.waitFor(() -> answers.size() > before);
    }

    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void confirm(Activity host, int button) {
        DialogHelper.showDialog(host, host.getString(R.string.alert_logout), new LogoutClickListener(null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        button(dialog.getWindow().getDecorView(), host.getString(button)).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void logoutAfterConfirm() throws Exception {
        StubServer server = StandIns.start();
        List<String> logouts = new ArrayList<>();
        LoginListener listener = new LoginListener() {
            @Override
            public void onLoginResult(int code, String details) {
            }

            @Override
            public void onTokenChanged(String tk) {
            }

            @Override
            public void onLogout() {
                logouts.add("logout");
            }
        };
        try {
            RequestParams p = new RequestParams();
            p.put("type", "mobile");
            p.put("mobile", "13900000002");
            p.put("pass", "secret2");
            request("https://api.service.example/userlogin", p);
            LoginManager.getInstance().setUserInfo(new UserProfile());
            LoginManager.getInstance().addListener(listener);
            Activity host = Robolectric.setupActivity(Activity.class);

            confirm(host, R.string.button_cancel);
            confirm(host, R.string.button_ok);
            assertNotNull(LoginManager.getInstance().getUserInfo());
            StandIns.waitFor(() -> !logouts.isEmpty());
            assertNull(LoginManager.getInstance().getUserInfo());
            assertEquals(host.getString(R.string.suc_logout), ShadowToast.getTextOfLatestToast());
            request("https://api.service.example/userdetail", null);
            assertEquals(List.of("ok", "fail:2"), answers);
        } finally {
            LoginManager.getInstance().removeListener(listener);
            server.stop();
        }
    }
}
