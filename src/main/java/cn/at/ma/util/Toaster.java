/*
 * Toasts shown with the application context, so no activity is needed; every variant ends in
 * showTextFor, and a name can first be resolved to a string resource.
 */
package cn.at.ma.util;

import android.content.Context;
import android.widget.Toast;

import cn.at.ma.MaApplication;

public final class Toaster
{

	public static void showTextFor(CharSequence text, int duration)
	{
		Toast.makeText(MaApplication.getInstance(), text, duration).show();
	}

	public static void showText(CharSequence text)
	{
		showTextFor(text, Toast.LENGTH_SHORT);
	}

	public static void showResText(int resId)
	{
		showText(MaApplication.getInstance().getString(resId));
	}

	public static void showCustomText(CharSequence text)
	{
		showText(text);
	}

	public static void showCustomRes(int resId)
	{
		showResText(resId);
	}

	/**
	 * The string resource of that name, or the name itself when there is none.
	 */
	public static String resolveString(String name)
	{
		Context context = MaApplication.getInstance();
		// A null name skips the lookup; getIdentifier returns 0 when no string has that name, so
		// "msg_loading" gives its text while "Hello" comes back as it is.
		int id = name == null ? 0 : context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? name : context.getString(id);
	}

	public static void showByName(String name)
	{
		showText(resolveString(name));
	}
}
