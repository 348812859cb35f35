/*
 * Hosts a pager of chat detail pages with a page indicator, and passes the attach, remove and
 * restore of details to listeners set from outside. init wires the pager, adapter, transformer and
 * indicator. The adapter then calls holdDetail for each new page and detachDetail when a page is
 * clicked. parentView and the static detailIndex carry a detached page's place to reattachDetail,
 * so a detach must come first.
 */
package cn.at.ma.app.chat;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.cf;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.at.ch.R;
import cn.at.ma.app.ChatFragment;
import cn.at.ma.atclass.slide.InkPageIndicator;

public class ChatMain extends FrameLayout {
	private ViewPager pager;
	ChatPagerAdapter pagerAdapter;
	int currentPage = 0;
    private int pendingPage		= -1;
	boolean settled = true, indicatorHiding = false;
	InkPageIndicator pageIndicator;

	public ViewGroup parentView, newParent;
	DetailAttachListener detailAttachListener;
	DetailRemoveListener detailRemoveListener;
	DetailRestoreListener detailRestoreListener;

	/**
	 * Set only by the constructor taking an AttributeSet, so getInstance returns null until a
	 * ChatMain is built that way; the last one built wins.
	 */
	public static ChatMain instance;
	public static int detailIndex;
	
	public static ChatMain getInstance() {
		return instance;
	}

	public ChatMain(Context context) {
		super(context);
	}

	public ChatMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		instance = this;
	}

	public ChatMain(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void detachDetail(final ChatDetail clicked) {
		if (null != detailRemoveListener) {
			// Remember the page's parent and index so reattachDetail can put it back in the same
			// place.
			parentView = (ViewGroup) clicked.getParent();
            detailIndex = parentView.indexOfChild(clicked);
            clicked.hideAnimator.start();
			clicked.disableTouch();
			detailRemoveListener.onDetailRemoved(clicked);
		}
	}

	public final void reattachDetail(ChatDetail messageDetail) {
		if (null != detailRestoreListener) {
			newParent = (ViewGroup) messageDetail.getParent();
			newParent.removeView(messageDetail);
			// Uses parentView and detailIndex from the last detachDetail; the page leaves its
			// current parent first because a view can have only one parent.
			parentView.addView(messageDetail, detailIndex);
			detailRestoreListener.onDetailRestored(messageDetail);
		}
	}
	
	/**
	 * Must run after this view's children are inflated, since the pager and indicator are looked
	 * up by id; the indicator starts fully transparent.
	 */
	public final void init(ChatItemList items, int currentPage)
	{
		pager = (ViewPager) findViewById(R.id.viewpager);
		pageIndicator = (InkPageIndicator) findViewById(R.id.pager_indicator);
		pagerAdapter = new ChatPagerAdapter(getContext(), this, items);

		this.currentPage = currentPage;
		pager.setAdapter(pagerAdapter);
        pager.c();
		pager.setPageTransformer(true, new PageScaleTransformer(this));

		pager.a(pageChangeListener);
		pageIndicator.setViewPager(pager);
		pageIndicator.setAlpha(0.0f);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0.0f);
		pager.b(currentPage);
		pagerAdapter.selectedIndex = currentPage;

        ChatFragment.getInstance().showChat(this);
	}

	final private cf pageChangeListener = new cf() {

		@Override
		public void a(int position) {
			// Hide the detail on the previous current page and show the one at the new position;
			// positions with no cached detail yet are skipped.
			if (null != pagerAdapter.getDetail(currentPage)) {
				pagerAdapter.getDetail(currentPage).hide();
			}
			if (null != pagerAdapter.getDetail(position)) {
				pagerAdapter.getDetail(position).show();
			}
			currentPage = position;
		}

		@Override
		public void a(int position, float positionOffset, int positionOffsetPixels) {
			if (!settled)
			{
				// Runs only when b has cleared settled: setting it back to true makes the pending
				// delayed task skip its fade, and the indicator returns to full opacity.
				settled = true;
				pageIndicator.setAlpha(1);
			}
		}

		@Override
		public void b(int state) {
			// Fade the indicator out 300 ms later unless the pager has scrolled again by then
			if (settled && !indicatorHiding)
			{
				settled = false;
				// indicatorHiding stops a second delayed fade from being queued while one is still
				// pending.
				indicatorHiding = true;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!settled) {
							ObjectAnimator hide = ObjectAnimator.ofFloat(pageIndicator, "alpha", 1.0f, 0.0f);
							hide.setDuration(100);
							hide.start();
						}
						indicatorHiding = false;
					}
				}, 300);
			}
		}
	};

	public final void setDetailAttachListener(DetailAttachListener detailAttachListener) {
		this.detailAttachListener = detailAttachListener;
	}

	public final void setDetailRemoveListener(
			DetailRemoveListener detailRemoveListener) {
		this.detailRemoveListener = detailRemoveListener;
	}

	public final void setDetailRestoreListener(DetailRestoreListener detailRestoreListener) {
		this.detailRestoreListener = detailRestoreListener;
	}

	public final void holdDetail(ChatDetail pageDetail) {
		// pendingPage is assigned only here and never reset, so the attach listener fires for at
		// most one detail and records the page that was current then.
		if(null != detailAttachListener && -1 == pendingPage){
            pendingPage = currentPage;
			detailAttachListener.onDetailAttached(pageDetail);
		}
	}
	
	public final int getCurrentPage()
	{
		return currentPage;
	}

    public final int getPendingPage() {
        return pendingPage;
    }
}
