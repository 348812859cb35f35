/*
 * Shows a two-column grid of nearby chats, with an opened chat or a pinned chat laid over it.
 * loadChatList sends language, area and location to the chat list endpoint. When the fix is
 * missing or stale, it asks LocationHelper for a new one and reloads from onLocated. Tapping a
 * grid item inflates a ChatMain and registers listeners that react when its detail is removed,
 * restored or attached; each removal or restore calls pinChat to flip the user's stored pin.
 * showChat locks MainActivity's pager while the pages frame covers the grid, and hideChat and
 * pinDetail hide that frame and unlock the pager again.
 */
package cn.at.ma.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ag;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import cn.at.ch.R;
import cn.at.ma.AppConfig;
import cn.at.ma.app.chat.ChatDetail;
import cn.at.ma.app.chat.ChatItemList;
import cn.at.ma.app.chat.ChatMain;
import cn.at.ma.app.chat.DetailAttachListener;
import cn.at.ma.app.chat.DetailRemoveListener;
import cn.at.ma.app.chat.DetailRestoreListener;
import cn.at.ma.atclass.ChatRecyclerView;
import cn.at.ma.model.Request;
import cn.at.ma.net.JsonResponseHandler;
import cn.at.ma.util.ClipboardUtil;
import cn.at.ma.util.DialogHelper;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.LoginManager;
import cn.at.ma.geo.LocationCallback;
import cn.at.ma.geo.LocationHelper;
import cn.at.ma.geo.LocationInfo;

import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class ChatFragment extends android.support.v4.app.k implements LocationCallback {

	/**
	 * Last parsed list, passed with the tapped position to ChatMain.init; null until a load
	 * succeeds.
	 */
	ChatItemList chatListData;

	SwipeRefreshLayout refreshLayout;
	private ChatRecyclerView recommendList;
	private FrameLayout inputLayout;
	FrameLayout pagesLayout;
	FrameLayout pinLayout;

	/**
	 * Null before a(Bundle) records an instance or after the recorded fragment is
	 * garbage-collected.
	 */
	public static ChatFragment getInstance() {
		return ChatFragmentRef.instance != null ? ChatFragmentRef.instance.get() : null;
	}

	/**
	 * setPagerLocked needs MainActivity to have assigned its static pager first.
	 */
	public static void lockPager() {
		MainActivity.setPagerLocked(true);
	}

	ChatListAdapter listAdapter;
	LoginManager userManager;
	ViewGroup container;
	LayoutInflater inflater;
	public ChatFragment() {
		userManager = LoginManager.getInstance();
	}

	/**
	 * isFromUser is false only for the delayed first load, which alone schedules the empty-grid
	 * check.
	 */
	private void loadChatList(final boolean isFromUser) {
		// Seconds since the epoch. AppConfig.lastLocateSeconds holds the last location request in
		// the same unit, so with a stamp of 1000 a call at 1031 requests again and one at 1030
		// does not.
		int timestamp = (int)(System.currentTimeMillis() / 1000L);
		LocationInfo locationInfo = LocationHelper.getCurrentLocation();

		// Without a location, or when the last request is over 30 s old, ask for a new one first
		if (timestamp > AppConfig.lastLocateSeconds + 30 || locationInfo == null) {
			AppConfig.lastLocateSeconds = timestamp;
			LocationHelper.addListener(this);
			LocationHelper.startLocation();
		} else {
			// 100 ms later, if the grid still has no items, the refresh layout gets a(true); both
			// request outcomes later pass false.
			if (!isFromUser) new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(listAdapter.getItemCount() == 0) {
						refreshLayout.a(true);
					}
				}
			}, 100);
			RequestParams listParams = new RequestParams();
			listParams.put("lang", AppConfig.language);
			listParams.put("area", AppConfig.country);
			listParams.put("lat", locationInfo.location.getLatitude());
			listParams.put("lng", locationInfo.location.getLongitude());
			// y carries the point's latitude and x its longitude, sent beside the raw location's
			// lat and lng.
			listParams.put("y", locationInfo.point.getLat());
			listParams.put("x", locationInfo.point.getLng());
			HttpHelper.get("https://api.service.example/chatlist", listParams, new JsonResponseHandler() {
				@Override
				protected final void handleSuccess(final JSONObject response) {
					chatListData = ChatItemList.parse(response);
					listAdapter.setChatData(chatListData);
					listAdapter.setItemCount(listAdapter.getItemCount());
					refreshLayout.a(false);
				}
				@Override
				protected final void handleFailure(final int statusCode, final String content) {
					refreshLayout.a(false);
				}
			});
		}
	}

	public final boolean isPagesVisible() {
		return pagesLayout.getVisibility() == View.VISIBLE;
	}

	@Override
	public final void onLocated() {
		try {
			loadChatList(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Builds the fragment's view
	@Override
	public final View a(final LayoutInflater inflater, final ViewGroup container) {
		final FrameLayout view = (FrameLayout) inflater.inflate(R.layout.frag_chat, container, false);

		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		refreshLayout.a(new int[]{R.color.chat_bg});
		// The listener registered here reloads with isFromUser true.
		refreshLayout.a(new android.support.v4.widget.ag() {
			@Override
			public final void a() {
				loadChatList(true);
			}
		});

		pagesLayout = (FrameLayout) view.findViewById(R.id.v_pages);
		pinLayout = (FrameLayout) view.findViewById(R.id.v_pin_page);
		inputLayout = (FrameLayout) view.findViewById(R.id.dan);

		this.inflater = inflater;
		this.container = container;

		listAdapter = new ChatListAdapter(k());
		recommendList = (ChatRecyclerView) view.findViewById(R.id.rv_recommend);
		recommendList.a(new GridLayoutManager(k(), 2));
		recommendList.a(listAdapter);
		listAdapter.setOnItemClickListener(new OnChatItemClickListener() {
			@Override
			public void onItemClick(final int position) {
				// Each tap inflates a new ChatMain; the listeners below react to what it does with
				// its detail after init.
				final ChatMain main = (ChatMain) ChatFragment.this.inflater.inflate(R.layout.chat_main, ChatFragment.this.container, false);
				main.setDetailRemoveListener(new DetailRemoveListener() {
					@Override
					public void onDetailRemoved(final ChatDetail detail) {

						// A removed detail gets the pin icon, whose click reattaches it, and the
						// stored pin is flipped for its rid.
						detail.setPinButton(R.drawable.ic_pin, new View.OnClickListener() {
							@Override
							public void onClick(final View view) {
								main.reattachDetail(detail);
							}
						});
						if (detail.getDetailItem() != null) {
							pinChat(detail.getDetailItem().rid);
						}
					}
				});

				main.setDetailRestoreListener(new DetailRestoreListener() {
					@Override
					public void onDetailRestored(final ChatDetail detail) {
						// Puts ChatMain's shared instance back in the pages frame and hides the
						// pin frame, reversing pinDetail.
						if (ChatMain.getInstance() != null) {
							pagesLayout.addView(ChatMain.getInstance());
						}
						pagesLayout.setVisibility(View.VISIBLE);
						pinLayout.setVisibility(View.GONE);
						detail.expand();
						detail.setPinButton(R.drawable.ic_unpin, new View.OnClickListener() {
							@Override
							public void onClick(final View view) {
								main.detachDetail(detail);
							}
						});
						// Restoring flips the pin again: removing detail r1 with no stored pin
						// sets it to r1, and restoring it clears it, when both requests succeed.
						if (detail.getDetailItem() != null) {
							pinChat(detail.getDetailItem().rid);
						}
					}
				});

				main.setDetailAttachListener(new DetailAttachListener() {
					@Override
					public void onDetailAttached(final ChatDetail detail) {
						detail.startShowAnimation();
					}
				});

				main.init(chatListData, position);
			}
		});
		// At density 2.75, 11.0 truncates to 11, giving item offsets of 11 at each side and 33 on
		// top.
		final int spacing = (int) (AppConfig.density * 4f);
		recommendList.a(new SpacingDecoration(spacing));
		recommendList.a(new android.support.v7.widget.g());
		// A pin stored in the profile is shown at start in the pin frame; removeAllViews keeps it
		// the only child there.
		if (userManager.getUserInfo() != null) {
			final String pinned = userManager.getUserInfo().pin;
			if (pinned != null && !ClipboardUtil.isEmpty(pinned)) {
				final ChatDetail pinnedDetail = (ChatDetail) inflater.inflate(R.layout.chat_detail, container, false);
				Request request = new Request();
				request.rid = pinned;
				pinnedDetail.loadChat(request, new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						// Fades out over 300 ms and removes the view when the fade ends; pinChat
						// with the stored rid then clears the pin.
						final ObjectAnimator animator = ObjectAnimator.ofFloat(pinnedDetail, "alpha", 1f, 0f);
						animator.setDuration(300L).addListener(new AnimatorListenerAdapter() {
							@Override
							public final void onAnimationEnd(final Animator animation) {
								pinLayout.removeView(pinnedDetail);
								pinLayout.setVisibility(View.GONE);
							}
						});
						animator.start();
						pinChat(pinned);
					}
				});
				pinLayout.removeAllViews();
				pinLayout.addView(pinnedDetail);
				pinLayout.setVisibility(View.VISIBLE);
				pinnedDetail.show();
			}
		}
		// The first automatic load runs 20 ms after the view is returned, with listAdapter and
		// refreshLayout already assigned.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadChatList(false);
			}
		}, 20);
		return view;
	}

	// Registers this instance for getInstance()
	@Override
	public final void a(final Bundle savedInstanceState) {
		super.a(savedInstanceState);
		ChatFragmentRef.instance = new WeakReference<>(this);
	}

	/**
	 * The detail must already have a ViewGroup parent, since it is cast without a check. It moves
	 * to the pin frame while the pages frame is hidden and the pager unlocked.
	 */
	public final void pinDetail(final ChatDetail detail) {
		((ViewGroup) detail.getParent()).removeView(detail);
		pinLayout.addView(detail);
		pinLayout.setVisibility(View.VISIBLE);
		pagesLayout.setVisibility(View.GONE);
		MainActivity.setPagerLocked(false);
		pagesLayout.removeView(ChatMain.getInstance());
	}

	/**
	 * A pinned chat opening again covers the grid, so the pager locks as it does for showChat.
	 */
	public final void onShowStart() {
		lockPager();
	}

	public final void showChat(final ChatMain main) {
		final ObjectAnimator animator = ObjectAnimator.ofFloat(main, "alpha", 0f, 1f);
		animator.setDuration(300L).addListener(new AnimatorListenerAdapter() {
			@Override
			public final void onAnimationStart(final Animator animation) {
				// Added in onAnimationStart, so the chat is attached while its alpha rises from 0
				// to 1; the pager locks at once.
				pagesLayout.addView(main);
				pagesLayout.setVisibility(View.VISIBLE);
			}
		});
		animator.start();
		MainActivity.setPagerLocked(true);
	}

	/**
	 * Only a successful response changes the local pin: a stored pin equal to rid becomes empty,
	 * and any other value becomes rid. Failures change nothing.
	 */
	public final void pinChat(final String rid) {
		RequestParams pinParams = new RequestParams();
		pinParams.put("rid", rid);
		HttpHelper.get("https://api.service.example/chatpin", pinParams, new JsonResponseHandler() {
			@Override
			protected final void handleSuccess(final JSONObject response) {
				if (userManager.getUserInfo() != null) {
					String pinned = userManager.getUserInfo().pin;
					if(rid.equals(pinned)) {
						userManager.updateUserField("pin", "");
					} else {
						userManager.updateUserField("pin", rid);
					}
				}
			}
			@Override
			protected final void handleFailure(final int statusCode, final String content) {

			}
		});
	}

	public final void showInput(final String id) {
		// Only when ensureLoggedIn returns true does it show the input frame, place a new
		// DanFragment for id there and force the keyboard up.
		if (userManager.ensureLoggedIn(k())) {
			inputLayout.setVisibility(View.VISIBLE);
			ag transaction = m().a();
			DanFragment danFragment = new DanFragment();
			danFragment.setRid(id);
			transaction.a(R.id.dan, danFragment);
			transaction.b();
			final InputMethodManager imm = (InputMethodManager) j().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(inputLayout, InputMethodManager.SHOW_FORCED);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	public final void hideChat() {
		final ChatMain main = ChatMain.getInstance();
		// The view leaves the frame only when the 300 ms fade ends, while the pager unlocks at
		// once.
		final ObjectAnimator animator = ObjectAnimator.ofFloat(main, "alpha", 1f, 0f);
		animator.setDuration(300L).addListener(new AnimatorListenerAdapter() {
			@Override
			public final void onAnimationEnd(final Animator animation) {
				pagesLayout.removeView(main);
				pagesLayout.setVisibility(View.GONE);
			}
		});
		animator.start();
		MainActivity.setPagerLocked(false);
	}

	public final void hideInput() {
		inputLayout.setVisibility(View.GONE);
		final InputMethodManager imm = (InputMethodManager) j().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputLayout.getWindowToken(), 0);

	}

	// Dismisses any open progress dialog
	@Override
	public final void v() {
		super.v();
		DialogHelper.dismissProgress();
	}


}
