/*
 * Drawable resource ids kept as constants: two gender icons and the dialog button drawable.
 */
package cn.at.ma.util;

import cn.at.ch.R;

public final class DrawableIds
{

	public static final int maleIcon = R.drawable.ic_male;
	public static final int femaleIcon = R.drawable.ic_female;
	public static final int dialogButton = R.drawable.dialog_button;
}
