/*
 * Layout helpers: grid item width from AppConfig screen metrics, distance between two points,
 * status bar height read by reflection, and direct edits to a view's height and margins.
 */
package cn.at.ma.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.at.ma.AppConfig;

import java.lang.reflect.Field;

public final class ScreenUtils
{

	private static int cachedStatusBarHeight = 0;

	public static int getItemWidth()
	{
		int columns = AppConfig.gridColumns;
		// Reserves 6 dp per gap, one more gap than columns, rounded to pixels; e.g. 3 columns,
		// density 2, width 1080: padding 48, item width 344.
		int padding = (int) (6 * (columns + 1) * AppConfig.density + 0.5f);
		int width = (AppConfig.screenWidth - padding) / columns;

		return width;
	}

	/**
	 * distance between (x1, y1) and (x2, y2)
	 * 
	 * @return sqrt(dx * dx + dy * dy)
	 */
	public static int getDistance(float x1, float y1, float x2, float y2)
	{
		float dx = x1 - x2;
		float dy = y1 - y2;

		// The cast truncates toward zero, so a distance of 3.9 becomes 3.
		return (int) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * 获取状态栏高度，失败时返回 0
	 */
	public static int getStatusBarHeight(Context context)
	{
		int statusBarHeight;
		try
		{
			// Looks up the framework's internal status_bar_height dimen id by reflection, then
			// resolves it to pixels; any failure gives 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());

			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
			statusBarHeight = 0;
		}

		return statusBarHeight;
	}

	/**
	 * h 不为 0 时设置高度，否则保持原高度
	 */
	public static void setViewHeight(View target, int h)
	{
		ViewGroup.LayoutParams params = target.getLayoutParams();
		if (h != 0)
		{
			params.height = h;
		}

		// Params are set again even when h is 0, which still requests a new layout.
		target.setLayoutParams(params);
	}

	/**
	 * real display height (API 17+) minus AppConfig.screenHeight
	 */
	public static int getContentHeight(Context context)
	{
		final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		// Before API 17 no metrics are read, heightPixels stays 0, and the result is minus
		// AppConfig.screenHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			display.getRealMetrics(dm);
		}

		return dm.heightPixels - AppConfig.screenHeight;
	}

	public static void setBottomMargin(View view, int bottomMargin)
	{
		// Requires margin-type layout params; left, top and right margins are reset to 0, not
		// kept.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		lp.setMargins(0, 0, 0, bottomMargin);
		view.setLayoutParams(lp);
	}
}
