/*
 * Reads the device's own line number from TelephonyManager and strips a leading "+86" prefix.
 */
package cn.at.ma.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class PhoneUtils
{

	private static String cachedNumber = null;

	/**
	 * 取出本机号码，去掉开头的 +86
	 */
	public static String getLocalPhoneNumber(Context context)
	{
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String number = telephonyManager.getLine1Number();
		if (number == null)
		{
			// The platform may report no number; null passes through unchanged.
			return number;
		}
		if (number.startsWith("+86"))
		{
			// "+8612345678901" becomes "12345678901"; numbers without the prefix are kept.
			number = number.substring(3);
		}

		return number;
	}
}
