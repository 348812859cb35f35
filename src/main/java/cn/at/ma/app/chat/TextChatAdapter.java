/*
 * Binds plain text chat rows from the package's ChatMessage list. It uses the right-hand layout
 * for the asker and the left-hand one otherwise, and reuses recycled rows through a TextViewHolder
 * tag. Each row shows a date header, nickname and bubble, and both status icons are always hidden.
 * Until setItems is called the list is null and getCount reports 0.
 */
package cn.at.ma.app.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.at.ch.R;
import cn.at.ma.util.ClipboardUtil;
import cn.at.ma.util.TimeFormatter;
import cn.at.ma.util.Toaster;

import java.util.List;

public final class TextChatAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private List<ChatMessage> items;
	
	public TextChatAdapter(final Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public final void setItems(final List<ChatMessage> items) {
		this.items = items;
	}
	
	@Override
	public final int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public final Object getItem(final int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}
	
	@Override
    public final int getViewTypeCount() {
        return 3;
    }
	
	@Override
    public final int getItemViewType(int position) {
	    // Returns 1 for asker rows and 2 for the others, so convertView always comes from the
	    // matching layout; both values fit within the count of 3.
	    return items.get(position).isAsker ? 1 : 2;
    }

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		final ChatMessage message = items.get(position);
		TextViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(message.isAsker ? R.layout.item_msg_right : R.layout.item_msg_left,
					parent, false);
			holder = new TextViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (TextViewHolder) convertView.getTag();
		}
		
		long sendTime = message.time;
		boolean isDateVisible = true;
		// Made visible first because a recycled row may have it GONE. It is hidden only when this
		// message is within 5 minutes (300000 ms) of the previous one; the first row always shows
		// it.
		holder.sendDateView.setVisibility(View.VISIBLE);
		if (position > 0) {
			final ChatMessage lastMessage = items.get(position - 1);
			long lastSendTime = lastMessage.time;
			isDateVisible = Math.abs(lastSendTime - sendTime) > 5 * 60 * 1000;
		}

		if (isDateVisible) {
			String date = TimeFormatter.formatTime(context, message.time);
			holder.sendDateView.setText(date);
		} else {
			holder.sendDateView.setVisibility(View.GONE);
		}

		String nicknameText = message.sender;
		if (message.isSelf)
		{
			nicknameText += (" (" + context.getString(R.string.me) + ")");
		}
		holder.nicknameView.setText(nicknameText);
	
		holder.isAsker = message.isAsker;
		holder.isSelf = message.isSelf;
		holder.isOwn = message.isSelf;

		// Same bubble choice as ChatMessageAdapter: chatto for the asker, otherwise boy when sex
		// is 1 and girl for any other value.
		int bgImage = message.sex == 1 ? R.drawable.background_chatfrom_boy : R.drawable.background_chatfrom_girl;
		if (message.isAsker)
		{
			bgImage = R.drawable.background_chatto;
		}

		holder.chatTextView.setVisibility(View.VISIBLE);
		holder.chatTextView.setText(message.body);
		holder.chatTextView.setBackgroundResource(bgImage);
		// Drops any click listener left on a recycled row; the long-click copies the body and
		// returns false, so the press is not consumed.
		holder.chatTextView.setOnClickListener(null);
		holder.chatTextView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View v) {
				ClipboardUtil.copyText(context, message.body);
				Toaster.showCustomRes(R.string.msg_add_clipboard);
				return false;
			}
		});

		holder.failImageView.setVisibility(View.GONE);
		holder.sendImageView.setVisibility(View.GONE);
		return convertView;
	}

	@Override
    public final boolean isEnabled(final int position) {
        return false;
    }
}
