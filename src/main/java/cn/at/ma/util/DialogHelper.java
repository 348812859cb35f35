package cn.at.ma.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import cn.at.ch.R;
import cn.at.ma.atclass.DialogBuilder;

/**
 * The confirm dialog and the one progress dialog of the app.
 */
public final class DialogHelper
{
	private static ProgressDialog progress;

	/**
	 * OK closes the dialog and runs the listener; cancel only closes it.
	 */
	public static void showDialog(Context context, String message, final View.OnClickListener okListener)
	{
		final DialogBuilder dialog = new DialogBuilder(context);
		dialog.setMessage(message).setOkButton(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				okListener.onClick(v);
			}
		}).setCancelButton(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		}).show();
	}

	public static void showProgress(Context context)
	{
		dismissProgress();
		progress = ProgressDialog.show(context, null, context.getString(R.string.msg_loading), true, true);
	}

	public static void dismissProgress()
	{
		if (progress != null)
		{
			progress.dismiss();
			progress = null;
		}
	}
}
