/*
 * Holds three layout resource id constants.
 */
package cn.at.ma.util;

public final class LayoutRes
{

	public static final int layoutFirst = 0x7f030026;
	public static final int layoutSecond = 0x7f030059;
	public static final int layoutThird = 0x7f03005a;
}
