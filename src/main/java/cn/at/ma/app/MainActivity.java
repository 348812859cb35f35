/*
 * Hosts the two main pages, chat and user centre, in a lockable pager and keeps the system bars
 * hidden. On a first start, judged by UserCenterFragment having no instance, it loads the user
 * profile before building the pages. It builds them whether that request succeeds or fails. The
 * pager is static so fragments can lock it through setPagerLocked. The back key first closes an
 * open chat, then the settings panel, before default handling.
 */
package cn.at.ma.app;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import cn.at.ch.R;
import cn.at.ma.AppConfig;
import cn.at.ma.atclass.LockableViewPager;
import cn.at.ma.atclass.MaSwipeBackActivity;
import cn.at.ma.model.UserProfile;
import cn.at.ma.net.JsonResponseHandler;
import cn.at.ma.util.AppPrefs;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.LoginManager;
import cn.at.ma.util.WeChatAuth;
import cn.at.ma.geo.LocationHelper;

import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends MaSwipeBackActivity {

	@SuppressWarnings("deprecation")
	protected static void hideSystemUi(final View decorView) {
		// Before KitKat the flags are not applied and the bars stay as they are.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	private ChatFragment chatFragment;
	private UserCenterFragment userCenterFragment;

	/**
	 * Static and replaced by each onCreate, so setPagerLocked acts on the latest activity's pager
	 * and needs one to have been created.
	 */
	private static LockableViewPager viewPager;
	public static void setPagerLocked(final boolean locked) {
		viewPager.setLocked(locked);
	}

	/**
	 * While the settings panel shows, the pager stays on the user centre.
	 */
	public static void setSettingsShowing(final boolean showing) {
		setPagerLocked(showing);
	}

	ArrayList<android.support.v4.app.k> fragments = new ArrayList<android.support.v4.app.k>();
	/**
	 * Each call builds new fragments and appends them, chat first and user centre second.
	 */
	final void setupPages() {
		chatFragment = new ChatFragment();
		userCenterFragment = new UserCenterFragment();
		fragments.add(chatFragment);
		fragments.add(userCenterFragment);
		viewPager.c();
		viewPager.removeAllViews();
		viewPager.a(new MainPagerAdapter(this, b()));
		viewPager.b(0);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Read before super.onCreate and before any pages exist.
		boolean isIniting = UserCenterFragment.isInstanceNull();
		final View decorView = this.getWindow().getDecorView();
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(final int visibility) {
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					// Re-hide the system bars once they become visible.
					hideSystemUi(decorView);
				}
			}
		});
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		AppPrefs.getInstance();
		AppConfig.firstLaunch = AppPrefs.isFirstLaunch();
		hideSystemUi(decorView);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		WeChatAuth.restoreSession();
		viewPager = (LockableViewPager) findViewById(R.id.viewpager);
		viewPager.initPageTransform();
		if (isIniting) {
			RequestParams initParams = new RequestParams();
			initParams.put("chat", "1");
			HttpHelper.get("https://api.service.example/userdetail", initParams, new JsonResponseHandler() {
				@Override
				protected final void handleSuccess(final JSONObject response) {
					// The profile is stored before setupPages so the new chat fragment finds any
					// pinned chat when it builds its view.
					UserProfile profile = UserProfile.fromJson(response);
					LoginManager.getInstance().setUserInfo(profile);
					setupPages();
				}

				@Override
				protected final void handleFailure(final int statusCode, final String content) {
					setupPages();
				}
			});
		} else {
			setupPages();
		}
		c(false);
		// A weak reference, so the holder does not keep this activity alive.
		MainActivityHolder.activityRef = new WeakReference<MainActivity>(this);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// chatFragment stays null until setupPages runs, which on a first start waits for the
		// profile request; until then back goes straight to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && chatFragment != null) {
			if (chatFragment.isPagesVisible()) {
				chatFragment.hideChat();
				return true;
			} else if (userCenterFragment.isSettingsVisible()) {
				userCenterFragment.hideSettings();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		LocationHelper.initLocation(this.getApplicationContext());
	}
}
