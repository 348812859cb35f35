/*
 * Holds a single boolean resource id constant, dialogBackground.
 */
package cn.at.ma.util;

public final class BoolRes
{

	public static final int dialogBackground = 0x7f060000;
}
