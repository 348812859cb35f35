/*
 * Maps user sex and level numbers to icon, color and style resource ids, builds the cache
 * subdirectory path and masks phone numbers; the cache path and colors come through the
 * application singleton.
 */
package cn.at.ma.util;

import cn.at.ma.MaApplication;

import java.text.DecimalFormat;

public final class AppUtils
{

	private static final DecimalFormat decimalFormat = new DecimalFormat("#.#");

	public static int getSexDrawable(int sex)
	{
		// Only sex 1 selects the male icon; 0 and every other value get the female icon.
		return sex == 1 ? DrawableIds.maleIcon : DrawableIds.femaleIcon;
	}

	public static String getCacheFilePath()
	{
		String cache = MaApplication.getInstance().getCacheDir().getAbsolutePath();
		if (!cache.endsWith("/"))
		{
			cache += "/";
		}

		// A trailing slash is added only if missing, so "/x/cache" and "/x/cache/" both give
		// "/x/cache/fc/".
		return cache + "fc/";
	}

	/**
	 * "12345678901" to "123****8901"
	 */
	public static String dimPhone(String phone)
	{
		int len;
		// Null or shorter input is returned as is; longer input keeps all but the last 8 chars, so
		// 13 chars "8612345678901" gives "86123****8901".
		if (phone != null && (len = phone.length()) >= 11)
		{
			phone = phone.substring(0, len - 8) + "****" + phone.substring(len - 4);
		}

		return phone;
	}

	@SuppressWarnings("deprecation")
	public static int getSexColor(int sex)
	{
		return sex == 1 ? MaApplication.getInstance().getResources().getColor(ColorRes.maleColor) : MaApplication.getInstance().getResources()
				.getColor(ColorRes.femaleColor);
	}

	public static int getLevelStyle(int level)
	{
		// Bands are 10 and below (negatives too), 11–30, 31–80, 81–150, 151–300, 301–500,
		// 501–1000, and above 1000.
		return level <= 10 ? LevelRes.upTo10 : level > 10 && level <= 30 ? LevelRes.upTo30 : level > 30 && level <= 80 ? LevelRes.upTo80 : level > 80
				&& level <= 150 ? LevelRes.upTo150 : level > 150 && level <= 300 ? LevelRes.upTo300 : level > 300 && level <= 500 ? LevelRes.upTo500
				: level > 500 && level <= 1000 ? LevelRes.upTo1000 : LevelRes.above1000;
	}
}
