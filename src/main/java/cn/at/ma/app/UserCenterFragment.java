/*
 * Shows either the login choices or the logged-in user's profile, and switches between them as
 * login events, location fixes and taps arrive. a(Bundle) registers it for login and location
 * events and stores a weak reference in UserCenterHolder for getInstance. a(LayoutInflater,
 * ViewGroup) inflates the layout, wires the WeChat and mobile login buttons, then calls
 * showUserCenter, which posts UserDetailLoadRunnable. UserDetailCallback later fills the profile
 * views, which stay null until then. Settings and logout taps go through onClick, which fades a
 * settings panel in or out and disables the tapped view for 800 ms.
 */
package cn.at.ma.app;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.k;
import android.support.v4.app.t;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.at.ch.R;
import cn.at.ma.AppConfig;
import cn.at.ma.model.UserProfile;
import cn.at.ma.util.DialogHelper;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.LoginListener;
import cn.at.ma.util.LoginManager;
import cn.at.ma.util.Toaster;
import cn.at.ma.util.WeChatAuth;
import cn.at.ma.geo.LocationCallback;
import cn.at.ma.geo.LocationHelper;
import cn.at.ma.geo.LocationInfo;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.ref.WeakReference;

public final class UserCenterFragment extends k implements View.OnClickListener, LocationCallback, LoginListener {

    /**
     * Shared by every onClick to post the 800 ms re-enable of the tapped view.
     */
    private Handler handler = new Handler();
    private t fragmentManager;
    private ChatSettingsFragment settingsFragment = new ChatSettingsFragment();
    private View logoutView;
    private View userCenterView;
    /**
     * Package-visible so the settings animation listeners can switch its visibility; its state is
     * what isSettingsVisible reports.
     */
    View settingBgView;
    private View settingView;
    View rootView;

    /**
     * These view fields stay null until UserDetailCallback first shows a profile and looks them up
     * from rootView.
     */
    ImageView headImage;
    TextView nicknameView, addressView, leifengView, bangView, qiuView, xinView, zanView, logoutButton;
    /**
     * Set by UserDetailCallback from LoginManager; onLocated does nothing while it is null.
     */
    UserProfile userInfo;
    ImageView wechatIcon, mobileIcon, idcIcon, settingIcon;
    ImageView unreadMsgIcon;

    View bangDivider, qiuDivider;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        LoginManager.getInstance().addListener(this);
        // The next fix updates the address of a shown profile.
        LocationHelper.addListener(this);
        // Only the latest instance is reachable through getInstance, because each call replaces
        // the stored reference.
        UserCenterHolder.instance = new WeakReference<UserCenterFragment>(this);
    }


    public static UserCenterFragment getInstance() {
        return UserCenterHolder.instance != null ? UserCenterHolder.instance.get() : null;
    }

    @Override
    public void onTokenChanged(String token) {
        // The token is passed on as the avatar URL argument, so a non-null value loads details at
        // once instead of after 400 ms.
        showUserCenter(token);
    }


    /* Login messaging */
    @Override
    public void onLogout() {
        userCenterView.setVisibility(View.GONE);
        logoutView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoginResult(int retCode, String msg) {
        switch (retCode) {
            // A cancelled WeChat login leaves the screen as it is.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                break;
            case 0:
                // A successful WeChat login is exchanged for a server session. Coordinates are
                // added only when a fix is known: lat/lng from the location, x from the point's
                // longitude and y from its latitude.
                RequestParams p = new RequestParams();
                p.put("type", "weixin");
                p.put("atoken", WeChatAuth.token.accessToken);
                p.put("oid", WeChatAuth.token.openId);
                p.put("lang", AppConfig.language);
                p.put("area", AppConfig.country);
                LocationInfo curLoc = LocationHelper.getCurrentLocation();
                if (curLoc != null){
                    p.put("lat", curLoc.location.getLatitude());
                    p.put("lng", curLoc.location.getLongitude());
                    p.put("x", curLoc.point.getLng());
                    p.put("y", curLoc.point.getLat());
                }
                // WxLoginCallback then calls showUserCenter with any avatar URL it finds in the
                // reply.
                HttpHelper.post("https://api.service.example/userlogin", p, new WxLoginCallback(this));
                break;
            default:
                String m = msg;
                // Without a message, the text depends on the code: 400 is appended to the
                // network-error string, and any other code, such as 500, to the server-error
                // string.
                if (m == null) {
                    if (retCode == 400)
                        m = a(R.string.msg_load_network_error) + retCode;
                    else
                        m = a(R.string.msg_load_server_error) + retCode;
                }
                Toaster.showTextFor(m, Toast.LENGTH_LONG);
                // Falls back to the login choices so the user can try again.
                showLoginView();
                break;
        }
    }

    void showUserCenter(String avatarUrl) {
        userCenterView.setVisibility(View.VISIBLE);
        logoutView.setVisibility(View.GONE);
        // Null, as on the first build, waits 400 ms before requesting details; a known avatar URL
        // requests them at once.
        int delay = avatarUrl == null? 400 : 0;
        new Handler().postDelayed(new UserDetailLoadRunnable(this, avatarUrl), delay);
    }

    public static boolean isInstanceNull() {
        return UserCenterHolder.instance == null || UserCenterHolder.instance.get() == null;
    }

    /**
     * checks whether Settings panel is visible.
     */
    public boolean isSettingsVisible() {
        // Stays true during the fade-out, because the background turns GONE only when the hide
        // animation ends.
        return settingBgView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onLocated() {
        // Only a profile already loaded is updated; before that, the coordinates come from the
        // server's profile.
        if (userInfo != null) {
            // Any failure here, for example no current location yet, is printed and dropped.
            try {
                LocationInfo curLoc = LocationHelper.getCurrentLocation();
                userInfo.lat = curLoc.location.getLatitude();
                userInfo.lng = curLoc.location.getLongitude();
                LocationHelper.showAddress(j(), addressView, userInfo.lat, userInfo.lng);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public View a(final LayoutInflater inflater, final ViewGroup container) {
        rootView = inflater.inflate(R.layout.frag_ucenter2, container, false);
        fragmentManager = k().b();

        logoutView = rootView.findViewById(R.id.logout_view);
        userCenterView = rootView.findViewById(R.id.user_center_view);
        settingBgView = rootView.findViewById(R.id.setbg_view);
        settingView = rootView.findViewById(R.id.setting_view);

        rootView.findViewById(R.id.wx_login).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.wx_login).setOnClickListener(new WxLoginClickListener(this));
        rootView.findViewById(R.id.mobile_login).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.mobile_login).setOnClickListener(new MobileLoginClickListener(this));

        // Starts with the login choices showing; showUserCenter just below switches to the user
        // center at once, and UserDetailCallback switches back if the detail request fails.
        userCenterView.setVisibility(View.INVISIBLE);
        logoutView.setVisibility(View.VISIBLE);
        WeChatAuth.restoreSession();
        showUserCenter(null);

        fragmentManager.a().a(R.id.setting_view, settingsFragment).b(settingsFragment).b();

        return rootView;
    }

    @Override
    public void v() {
        super.v();
        DialogHelper.dismissProgress();
    }

    @Override
    public void w() {
        super.w();
        // Stops login events reaching this instance; the location listener added in a(Bundle) is
        // left registered.
        LoginManager.getInstance().removeListener(this);
    }

    public void showLoginView() {
        userCenterView.setVisibility(View.GONE);
        logoutView.setVisibility(View.VISIBLE);
    }

    /**
     * hides the Settings panel.
     */
    public void hideSettings() {
        fragmentManager.a().a().b(settingsFragment).b();
        // Tap suppression is turned on before the fade starts, the reverse of the show branch in
        // onClick.
        ChatSettingsFragment.getInstance().setSuppressTap(true);

        // The background fades from 1 to 0 over 300 ms; SettingsHideAnimListener hides it and
        // clears MainActivity's flag at the end.
        ObjectAnimator anim = ObjectAnimator.ofFloat(settingBgView, "alpha", 1.0f, 0.0f);
        anim.setDuration(300).addListener(new SettingsHideAnimListener(this));
        anim.start();
    }

    @Override
    public void onClick(View v) {
        // Disabled first so a second tap within 800 ms is ignored; every branch, including ids
        // with no case such as the head image, reaches the re-enable at the end.
        v.setEnabled(false);
        switch (v.getId()) {
            case R.id.setting:
                /**
                 * show Settings panel
                 */
                fragmentManager.a().a().c(settingsFragment).b();
                // Tap suppression is cleared as the panel is shown.
                ChatSettingsFragment.getInstance().setSuppressTap(false);

                ObjectAnimator anim = ObjectAnimator.ofFloat(settingBgView, "alpha", 0.0f, 1.0f);
                anim.setDuration(300).addListener(new SettingsShowAnimListener(this));
                anim.start();

                break;
            case R.id.logout:
                // Logout asks for confirmation first; the request itself is sent by
                // LogoutClickListener from the dialog.
                String logoutMsg = a(R.string.alert_logout);
                DialogHelper.showDialog(j(), logoutMsg, new LogoutClickListener(this));
                break;
            default:
                break;
        }

        handler.postDelayed(new EnableViewRunnable(this, v), 800);
    }


}
