/*
 * Static string checks (empty, blank, mobile-number pattern) and a clipboard helper; nothing is
 * kept between calls.
 */
package cn.at.ma.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class ClipboardUtil
{

	public static boolean isEmpty(CharSequence s)
	{
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence s)
	{
		return !isEmpty(s);
	}

	public static boolean isBlank(CharSequence s)
	{
		// trim drops every leading and trailing char at or below a space, so " \n" is blank but
		// not empty.
		return isEmpty(s) || s.toString().trim().length() == 0;
	}

	/**
	 * Eleven digits: a 1, a digit from 3 to 9, then nine more, as mainland mobile numbers are.
	 */
	public static boolean isValidMobile(String mobile)
	{
		// matches needs the whole string to fit, so a twelfth digit or a leading + fails.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	public static void copyText(Context context, String text)
	{
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}
}
