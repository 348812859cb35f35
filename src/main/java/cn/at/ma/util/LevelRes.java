/*
 * Constant string resource ids: eight level names, each field named for the top of its range, and
 * an address placeholder.
 */
package cn.at.ma.util;

import cn.at.ch.R;

/**
 * String ids: the level names AppUtils.getLevelStyle picks and the address placeholder.
 */
public final class LevelRes
{

	public static final int upTo10 = R.string.level_10;
	public static final int upTo30 = R.string.level_30;
	public static final int upTo80 = R.string.level_80;
	public static final int upTo150 = R.string.level_150;
	public static final int upTo300 = R.string.level_300;
	public static final int upTo500 = R.string.level_500;
	public static final int upTo1000 = R.string.level_1000;
	/**
	 * The one level with no upper bound.
	 */
	public static final int above1000 = R.string.level_above_1000;
	public static final int addressPlaceholder = R.string.address_unknown;
}
