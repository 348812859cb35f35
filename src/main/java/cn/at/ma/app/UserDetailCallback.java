/*
 * Receives the user-detail response, from cache or network, stores the profile in LoginManager and
 * draws it into the fragment's views. A network success also stores the avatar URL passed in as
 * the login token when there is one, and a failure sends the fragment back to the login choices.
 * showUserInfo looks the profile views up on its first call, then fills name, address, avatar,
 * counters and auth icons and wires the click and touch listeners.
 */
package cn.at.ma.app;

import android.widget.ImageView;
import android.widget.TextView;

import cn.at.ch.R;
import cn.at.ma.AppConfig;
import cn.at.ma.model.UserProfile;
import cn.at.ma.net.JsonResponseHandler;
import cn.at.ma.util.AppUtils;
import cn.at.ma.util.ClipboardUtil;
import cn.at.ma.util.ImageLoaderHelper;
import cn.at.ma.util.LoginManager;
import cn.at.ma.util.WeChatAuth;
import cn.at.ma.geo.LocationHelper;

import org.json.JSONObject;

final class UserDetailCallback extends JsonResponseHandler {
	final UserCenterFragment fragment;
	/**
	 * The avatar URL given to showUserCenter, kept under the name token; null after the startup
	 * reload.
	 */
	final String token;

	UserDetailCallback(UserCenterFragment frag, String avatarToken) {
		fragment = frag;
		token = avatarToken;
	}

	@Override
	protected String getCacheUrl() {
		// The same address as the request made in UserDetailLoadRunnable.
		return "https://api.service.example/userdetail";
	}

	@Override
	protected void handleFailure(int code, String msg) {

		// Any failure code returns to the login choices, even if a cached profile was drawn
		// before.
		fragment.showLoginView();
	}

	@Override
	protected void handleSuccess(JSONObject resp) {
		UserProfile profile = UserProfile.fromJson(resp);
		LoginManager.getInstance().setUserInfo(profile);
		// Set only when showUserCenter got a non-null value, as after WxLoginCallback found an
		// avatar path; the startup reload leaves the token alone.
		if (token != null)
			LoginManager.getInstance().setToken(token);

		// Drawing errors are printed and swallowed; the profile has already been stored by then.
		try {
			showUserInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCacheResult(JSONObject resp) {
		// A cached profile is drawn but never changes the token.
		LoginManager.getInstance().setUserInfo(UserProfile.fromJson(resp));
		try {
			showUserInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showUserInfo() {
		// nicknameView marks whether the views have been looked up, so this block runs only on the
		// first call.
		if (fragment.nicknameView == null) {
			fragment.headImage = (ImageView) fragment.rootView.findViewById(R.id.iv_head);
			fragment.nicknameView = (TextView) fragment.rootView.findViewById(R.id.nickname);
			fragment.addressView = (TextView) fragment.rootView.findViewById(R.id.address);
			fragment.leifengView = (TextView) fragment.rootView.findViewById(R.id.leifeng);
			fragment.bangView = (TextView) fragment.rootView.findViewById(R.id.bang);
			fragment.qiuView = (TextView) fragment.rootView.findViewById(R.id.qiu);
			fragment.xinView = (TextView) fragment.rootView.findViewById(R.id.xin);
			fragment.zanView = (TextView) fragment.rootView.findViewById(R.id.zan);
			fragment.bangDivider = fragment.rootView.findViewById(R.id.v_bang);
			fragment.qiuDivider = fragment.rootView.findViewById(R.id.v_qiu);
			fragment.logoutButton = (TextView) fragment.rootView.findViewById(R.id.logout);

			fragment.wechatIcon = (ImageView) fragment.rootView.findViewById(R.id.iv_wechat);
			fragment.mobileIcon = (ImageView) fragment.rootView.findViewById(R.id.iv_mobile);
			fragment.idcIcon = (ImageView) fragment.rootView.findViewById(R.id.iv_idc);
			fragment.settingIcon = (ImageView) fragment.rootView.findViewById(R.id.setting);
			fragment.unreadMsgIcon = (ImageView) fragment.rootView.findViewById(R.id.unread_msg);
		}
		// Read back from LoginManager instead of using the parsed profile directly; a null profile
		// leaves every view as it was.
		fragment.userInfo = LoginManager.getInstance().getUserInfo();
		if (fragment.userInfo != null) {
			// An empty nickname falls back to the phone number as formatted by AppUtils.dimPhone.
			fragment.nicknameView.setText(ClipboardUtil.isNotEmpty(fragment.userInfo.nick) ?
					fragment.userInfo.nick : AppUtils.dimPhone(fragment.userInfo.phone));
			// Leaves 210 dp for the rest of the row: a 1080 px wide screen at density 3 gets 1080
			// - 630 = 450 px, and the cast drops any fraction.
			fragment.nicknameView.setMaxWidth((int) (AppConfig.screenWidth - 210 * AppConfig.density));
			LocationHelper.showAddress(fragment.j(), fragment.addressView, fragment.userInfo.lat, fragment.userInfo.lng);
			// The avatar source is chosen in order: saved URL, WeChat head image, the profile's
			// extra field, then a drawable chosen by sex.
			String headImageUrl = WeChatAuth.getSavedAvatarUrl();
			if (headImageUrl != null) {
				ImageLoaderHelper.displayImage(headImageUrl, fragment.headImage, false);
			} else if (WeChatAuth.userInfo != null && !ClipboardUtil.isEmpty(WeChatAuth.userInfo.headImgUrl)) {
				ImageLoaderHelper.displayImage(WeChatAuth.smallAvatarUrl(WeChatAuth.userInfo.headImgUrl), fragment.headImage, false);
			} else if (fragment.userInfo.extra != null) {
				// Saving extra makes it the first choice on the next call.
				WeChatAuth.saveAvatarUrl(fragment.userInfo.extra);
				ImageLoaderHelper.displayImage(fragment.userInfo.extra, fragment.headImage, false);
			} else {
				fragment.headImage.setImageResource(AppUtils.getSexDrawable(fragment.userInfo.sex));
			}

			fragment.leifengView.setText(AppUtils.getLevelStyle(fragment.userInfo.hao));
			// Counters show as pairs: for example, ating 3 and ated 5 show 3/5.
			fragment.bangView.setText(fragment.userInfo.ating + "/" + fragment.userInfo.ated);
			fragment.qiuView.setText(fragment.userInfo.asking + "/" + fragment.userInfo.asked);
			fragment.xinView.setText(String.valueOf(fragment.userInfo.hao));
			fragment.zanView.setText(String.valueOf(fragment.userInfo.zan));

			// The fragment's onClick handles these; setting and logout have their own branches,
			// while the head image only gets the 800 ms disable.
			fragment.headImage.setOnClickListener(fragment);

			fragment.logoutButton.setOnClickListener(fragment);

			fragment.settingIcon.setOnClickListener(fragment);
			// Each flag selects the coloured or the grey icon: auth bit 1 for WeChat, bit 0 for
			// mobile, bit 6 for the ID icon.
			if (fragment.userInfo.isAuthBit1Set()) {
				fragment.wechatIcon.setImageResource(R.drawable.ic_auth_wechat);
			} else {
				fragment.wechatIcon.setImageResource(R.drawable.ic_auth_wechat_grey);
			}
			if (fragment.userInfo.isAuthBit0Set()) {
				fragment.mobileIcon.setImageResource(R.drawable.ic_auth_mobile);
			} else {
				fragment.mobileIcon.setImageResource(R.drawable.ic_auth_mobile_grey);
			}
			if (fragment.userInfo.isAuthBit6Set()) {
				fragment.idcIcon.setImageResource(R.drawable.ic_auth_idc);
			} else {
				fragment.idcIcon.setImageResource(R.drawable.ic_auth_idc_grey);
			}

			// A new touch listener is set on every call and replaces the previous one.
			fragment.headImage.setOnTouchListener(new HeadTouchListener(fragment));


		}
	}
}
