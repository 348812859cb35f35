/*
 * Color ids that AppUtils.getSexColor resolves by sex value.
 */
package cn.at.ma.util;

public final class ColorRes
{

	// color
	public static final int maleColor = 0x7f090000;
	public static final int femaleColor = 0x7f090004;

}
