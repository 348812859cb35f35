/*
 * Holds a single dimension resource id constant, primaryDimen.
 */
package cn.at.ma.util;

public final class DimenRes
{

	public static final int primaryDimen = 0x7f070061;
}
