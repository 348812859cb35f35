package cn.at.ma.app;

/**
 * A tap on a cell of the chat grid, with the cell's position in the chat list.
 */
public interface OnChatItemClickListener {
	void onItemClick(int position);
}
