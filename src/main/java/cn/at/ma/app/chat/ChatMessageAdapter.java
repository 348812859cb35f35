/*
 * Feeds an AdapterView with chat rows, picking a layout by message type and by whether the sender
 * is the asker, and reuses recycled rows through a ChatViewHolder tag. getItemViewType and the
 * inflate switch in getView must agree, or a recycled row of one layout could be bound as another.
 * Rows of types other than 0 and 9 get a date header, nickname, bubble and status icons; types 0
 * and 9 show only their body text.
 */
package cn.at.ma.app.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.at.ch.R;
import cn.at.ma.model.ChatMessage;
import cn.at.ma.util.ClipboardUtil;
import cn.at.ma.util.TimeFormatter;
import cn.at.ma.util.Toaster;

import java.util.List;

/**
 * List adapter for ChatMessage rows. The layout depends on the message type and on whether the
 * sender is the asker.
 */
public final class ChatMessageAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater inflater;
	private List<ChatMessage> items;
	
	public ChatMessageAdapter(final Context context, final List<ChatMessage> items) {
		this.context = context;
		this.items = items;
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
        // Must cover every value getItemViewType returns, 0 through 5.
        return 6;
    }
	
	@Override
    public final int getItemViewType(int position) {
		final ChatMessage message = items.get(position);
		// Example: a type 3 message from the asker maps to view type 1, which matches
		// item_map_right, and a type 1 or 2 message from anyone else maps to 4. Unknown types fall
		// to 0, like system type 0.
		int type = message.getType();
		switch (type)
		{
			case 1:
			case 2:
				return message.isAsker ? 3 : 4;
			case 3:
				return message.isAsker ? 1 : 2;
			case 0:
				return 0;
			case 9:
				return 5;
			default:
				return 0;
		}
    }

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		final ChatMessage message = items.get(position);
		ChatViewHolder holder = null;
		if (convertView == null) {
			// 0 and 9 are system notices, 1 and 2 use the message bubble, 3 the map layout
			switch (message.getType()) {
			case 0:
				convertView = inflater.inflate(R.layout.item_system_blank_msg,
						parent, false);
				break;
			case 1:
			case 2:
				convertView = inflater.inflate(message.isAsker ? R.layout.item_msg_right : R.layout.item_msg_left,
						parent, false);
				break;
			case 3:
				convertView = inflater.inflate(message.isAsker ? R.layout.item_map_right : R.layout.item_map_left,
						parent, false);
				break;
			case 9:
				convertView = inflater.inflate(R.layout.item_system_wrap_msg,
						parent, false);
				break;
			default:
				break;
			}
			holder = new ChatViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChatViewHolder) convertView.getTag();
		}
		
		final int type = message.getType();
		if (type != 0 && type != 9) {
			long sendTime = message.getTime();
			boolean isDateVisible = true;
			// A recycled row may still have the header GONE from an earlier bind, so it is made
			// visible before deciding.
			holder.sendDateView.setVisibility(View.VISIBLE);
			if (position > 0) {
				final ChatMessage lastMessage = items.get(position - 1);
				long lastSendTime = lastMessage.getTime();
				// The header shows on the first row and whenever this message is more than 5
				// minutes (300000 ms) from the previous one, in either direction: 10:00:00 then
				// 10:04:59 differ by 299000 ms, so the header is hidden.
				isDateVisible = Math.abs(lastSendTime - sendTime) > 5 * 60 * 1000;
			}
			
			if (isDateVisible) {
				String date = TimeFormatter.formatTime(context, message.getTime());
				holder.sendDateView.setText(date);
			} else {
				holder.sendDateView.setVisibility(View.GONE);
			}

			String nickname = message.getCommenter();
			String nicknameText = nickname + (message.isSelf ? " (" + context.getString(R.string.me) + ")" : "");
			holder.nicknameView.setText(nicknameText);

			holder.isAsker = message.isAsker;
			holder.isSelf = message.isSelf;
			holder.showMap = message.isSent();
			holder.showVoice = message.isPending();
			holder.showFailed = message.isHeard() || message.isSelf;
	
			// Asker bubbles always use the chatto background; others use the boy background when
			// sex is 1 and the girl background for any other value.
			int bgImage = message.sex == 1 ? R.drawable.background_chatfrom_boy : R.drawable.background_chatfrom_girl;
			if (message.isAsker)
			{
				bgImage = R.drawable.background_chatto;
			}

			switch (type) {
				case 1:
					holder.chatTextView.setVisibility(View.VISIBLE);
					holder.chatTextView.setText(message.getBody());
					holder.chatTextView.setBackgroundResource(bgImage);
					// Clears a click listener that a recycled row may still hold.
					holder.chatTextView.setOnClickListener(null);
					holder.chatTextView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(final View v) {
							ClipboardUtil.copyText(context, message.getBody());
							Toaster.showCustomRes(R.string.msg_add_clipboard);
							// Returning false leaves the long press unconsumed after the body is
							// copied and the toast is shown.
							return false;
						}
					});
					break;
				default:
					break;
			}
		
			if (message.isSent()) {
				RelativeLayout.LayoutParams failLp = (RelativeLayout.LayoutParams) holder.failImageView.getLayoutParams();
				// addRule changes the params object the icon already holds. Both icons reuse these
				// params, placed left of the bubble for the asker and right of it otherwise.
				failLp.addRule(message.isAsker ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, R.id.chatTextView);

				// isRead and getState can be null, and null hides the icon. The fail icon needs
				// an explicit false; the send icon needs status 0.
				if (message.isRead() != null && !message.isRead()) {
					holder.failImageView.setVisibility(View.VISIBLE);
					holder.failImageView.setLayoutParams(failLp);
				} else {
					holder.failImageView.setVisibility(View.GONE);
				}
				if (message.getState() != null && message.getState() == 0) {
					holder.sendImageView.setVisibility(View.VISIBLE);
					holder.sendImageView.setLayoutParams(failLp);
				} else {
					holder.sendImageView.setVisibility(View.GONE);
				}
			} else {
				holder.failImageView.setVisibility(View.GONE);
				holder.sendImageView.setVisibility(View.GONE);
			}
		} else {
			// System rows find their text view by id on each bind instead of through the holder.
			TextView textView = (TextView) convertView.findViewById(R.id.messageTextView);
			textView.setText(message.getBody());
		}
		return convertView;
	}

	@Override
    public final boolean isEnabled(final int position) {
        // Returning false for every position makes no row clickable or selectable.
        return false;
    }
}
