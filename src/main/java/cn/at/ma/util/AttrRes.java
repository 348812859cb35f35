/*
 * Holds a single attribute resource id constant, attrId.
 */
package cn.at.ma.util;

public final class AttrRes
{

	// attr
	public final static int attrId = 0x7f010000;
}
