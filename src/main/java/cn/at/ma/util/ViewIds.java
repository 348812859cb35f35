package cn.at.ma.util;

import cn.at.ch.R;

/**
 * The views of the dialog layout (LayoutRes.layoutSecond) that DialogController fills.
 */
public final class ViewIds
{

	public static final int surface = R.id.dialog_surface;
	public static final int title = R.id.dialog_title;
	public static final int contentPanel = R.id.dialog_content;
	public static final int message = R.id.dialog_message;
	public static final int customPanel = R.id.dialog_custom;
	public static final int buttonBar = R.id.dialog_buttons;
}
