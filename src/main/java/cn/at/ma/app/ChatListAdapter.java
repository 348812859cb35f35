package cn.at.ma.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.at.ch.R;
import cn.at.ma.AppConfig;
import cn.at.ma.app.chat.ChatItemList;
import cn.at.ma.model.Request;

/**
 * The cells of the chat grid, one per Request of the chat list: the question, the answer, who
 * asked and who answered. A tap hands the cell's position to the click listener. Four rows fill
 * the screen, as ChatDetail's growing out of a cell assumes.
 */
final class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.Cell> {
	static final class Cell extends RecyclerView.ViewHolder {
		final TextView ask, at, names;

		Cell(final View view) {
			super(view);
			ask = (TextView) view.findViewById(R.id.tv_ask);
			at = (TextView) view.findViewById(R.id.tv_at);
			names = (TextView) view.findViewById(R.id.tv_names);
		}
	}

	private final LayoutInflater inflater;
	private final int cellHeight = (int) ((AppConfig.screenHeight + AppConfig.statusBarHeight - 5 * 16 * AppConfig.density) / 4);
	private ChatItemList chatData;
	private OnChatItemClickListener listener;

	ChatListAdapter(final Context context) {
		inflater = LayoutInflater.from(context);
	}

	final void setChatData(final ChatItemList chatData) {
		this.chatData = chatData;
	}

	/**
	 * Redraws the grid, which holds count cells: the whole chat list.
	 */
	final void setItemCount(final int count) {
		notifyDataSetChanged();
	}

	final void setOnItemClickListener(final OnChatItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final int getItemCount() {
		return chatData != null ? chatData.items.size() : 0;
	}

	@Override
	public final Cell onCreateViewHolder(final ViewGroup parent, final int viewType) {
		final View view = inflater.inflate(R.layout.item_chat, parent, false);
		view.getLayoutParams().height = cellHeight;
		return new Cell(view);
	}

	@Override
	public final void onBindViewHolder(final Cell cell, final int position) {
		final Request request = chatData.items.get(position);
		cell.ask.setText(request.ask);
		cell.at.setText(request.desc);
		cell.names.setText(request.asker + " · " + request.ater);
		cell.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
	}
}
