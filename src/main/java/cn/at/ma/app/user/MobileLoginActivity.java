/*
 * Signs a user in with a phone number and password. onCreate prefills the number field. A tap on
 * the confirm button validates both fields and posts them with the language, the region and, when
 * known, the location. On success it passes the avatar to LoginManager, saves the number and
 * closes the screen. The button stays disabled while a request is in flight.
 */
package cn.at.ma.app.user;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;

import com.loopj.android.http.RequestParams;

import cn.at.ch.R;
import cn.at.ma.AppConfig;
import cn.at.ma.atclass.MaSwipeBackActivity;
import cn.at.ma.net.JsonResponseHandler;
import cn.at.ma.util.AppPrefs;
import cn.at.ma.util.ClipboardUtil;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.LoginManager;
import cn.at.ma.util.PhoneUtils;
import cn.at.ma.util.Toaster;
import cn.at.ma.geo.LocationHelper;
import cn.at.ma.geo.LocationInfo;

public class MobileLoginActivity extends MaSwipeBackActivity implements View.OnClickListener {

	Button confirmButton;
	private EditText mobileInput;
	private EditText passInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_login);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		confirmButton = (Button)findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
		View register = findViewById(R.id.tv_reg);
		register.setOnClickListener(this);

		mobileInput=(EditText)findViewById(R.id.et_mobile);
		mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);
		passInput=(EditText)findViewById(R.id.et_pass);

		// The saved number wins and the device's own number is only a fallback. Neither is shown
		// unless it passes the same mobile check used on submit, so focus moves to the password
		// only when a usable number was filled in.
		String mobile = AppPrefs.getInstance().getPhoneNumber();
		if(ClipboardUtil.isEmpty(mobile)){
			mobile = PhoneUtils.getLocalPhoneNumber(this);
		}
		if(!ClipboardUtil.isEmpty(mobile) && ClipboardUtil.isValidMobile(mobile)) {
			mobileInput.setText(mobile);
			passInput.requestFocus();
		}
	}

	@Override
	public void onClick(View view) {
		// Only the confirm button is handled here; a tap on the register view, which shares this
		// listener, does nothing.
		if(view.getId() == R.id.btn_confirm){
			final String mobile =mobileInput.getText().toString();
			final String pass=passInput.getText().toString();
			if (!ClipboardUtil.isValidMobile(mobile)) {
				mobileInput.setError(getString(R.string.alert_correct_mobile));
				mobileInput.requestFocus();
			} else {
				// Passwords need at least six characters; a five-character entry stops here with
				// an error and nothing is sent.
				if(pass.length()<6){
					passInput.setError(getString(R.string.alert_correct_pwd_6));
					passInput.requestFocus();
				} else{
					// Disabled before the request so repeated taps cannot send duplicate logins;
					// success finishes the activity instead of enabling the button again.
					confirmButton.setEnabled(false);
					RequestParams params = new RequestParams();
					params.put("type", "mobile");
					params.put("mobile", mobile);
					params.put("pass", pass);
					params.put("lang", AppConfig.language);
					params.put("area", AppConfig.country);

					LocationInfo location= LocationHelper.getCurrentLocation();
					// Coordinates are sent only when a current location exists; x takes the
					// point's longitude and y its latitude.
					if(location!=null){
						params.put("lat", location.location.getLatitude());
						params.put("lng",location.location.getLongitude());
						params.put("x",location.point.getLng());
						params.put("y",location.point.getLat());
					}
					HttpHelper.post("https://api.service.example/userlogin", params, new JsonResponseHandler() {

						@Override
						protected void handleSuccess(JSONObject response) {
							Toaster.showCustomRes(R.string.msg_login_suc);
							String result = response.optString("errmsg");
							// split takes a regex, so the pipe is escaped. Only a reply with
							// exactly two parts yields an avatar: "ok|abc" gives the fixed prefix
							// plus "abc", while "ok" or "a|b|c" leaves avatarUrl null.
							String[] results = result.split("\\|");

							String avatarUrl = null;
							if (results.length == 2) {
								avatarUrl="http://wx.qlogo.cn/mmopen/"+results[1];
							}
							LoginManager.getInstance().notifyToken(avatarUrl);

							// Stored so that onCreate prefills this number on the next visit.
							AppPrefs.getInstance().setPhoneNumber(mobile);
							finish();
						}

						@Override
						protected void handleFailure(int statusCode, String message) {
							Toaster.showByName(message);
							confirmButton.setEnabled(true);
						}
					});
				}
			}
		}
	}
}
