/*
 * Turns an epoch time in milliseconds into the device locale's date-and-time text.
 */
package cn.at.ma.util;

import android.content.Context;
import android.text.format.DateUtils;

public final class TimeFormatter
{

	public static String formatTime(Context context, long time)
	{
		return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
	}
}
