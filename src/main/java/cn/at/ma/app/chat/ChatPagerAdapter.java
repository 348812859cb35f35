/*
 * Supplies ChatDetail pages to ChatMain's pager, one for each Request in the ChatItemList. Every
 * page it creates is kept in detailCache by position, so the same view is reused when the pager
 * asks for that page again. New pages get a click handler that asks ChatMain to detach them, and
 * are reported to ChatMain.holdDetail.
 */
package cn.at.ma.app.chat;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.at.ch.R;
import cn.at.ma.AppConfig;
import cn.at.ma.app.ChatFragment;

import java.util.HashMap;

final class ChatPagerAdapter extends PagerAdapter {

	private ChatItemList items;
	private Context context;
	private LayoutInflater inflater;
	private int topOffset = 0;
	/**
	 * Six density-independent pixels, rounded: density 2.0 gives 12.5, truncated to 12.
	 */
	private int padding = (int) (AppConfig.density * 6 + 0.5f);
	private HashMap<Integer, ChatDetail> detailCache = new HashMap<>();
	int selectedIndex = 0;
	ChatMain chatMain;
    private ChatFragment fragment;

    public ChatPagerAdapter(Context context, ChatMain chatMain, final ChatItemList items) {
        this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.chatMain = chatMain;
        fragment = ChatFragment.getInstance();
	}

	@Override
	public final int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and request again every page on a data change; cached
		// details are then added back instead of inflated again.
		return PagerAdapter.POSITION_NONE;
	}

	public final ChatDetail getDetail(int position) {
		return detailCache.containsKey(position) ? detailCache.get(position) : null;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		ChatDetail detail = getDetail(position);
		if (null == detail) {
			detail = (ChatDetail) inflater.inflate(R.layout.chat_detail, container, false);
			final ChatDetail clicked = detail;
            detail.loadChat(items.items.get(position), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatMain.detachDetail(clicked);
                }
            });
            chatMain.holdDetail(detail);
			detail.setPadding(padding, padding + topOffset, padding, padding);
			if (selectedIndex == position)
			{
				detail.show();
			}
			detailCache.put(position, detail);
		}
		container.addView(detail);
		return detail;
	}

	@Override
	public final void destroyItem(final ViewGroup container, final int position, final Object object) {
		View view = (View) object;
		// Only removes the view from the container; the detail stays in detailCache.
		if (view != null) {
			container.removeView(view);
		}
	}

	@Override
	public final boolean isViewFromObject(final View view, final Object object) {
		// Works because instantiateItem returns the page view itself as its key.
		return view == object;
	}

	@Override
	public final int getCount() {
		return items != null ? items.items.size() : 0;
	}
}
