/*
 * Shows short, multi-line, swipe-dismissable Snackbar messages on an activity; error messages are
 * coloured red.
 */
package app.util;

import android.app.Activity;

import bos.consoar.countdown.R;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;

public class ToastUtil
{
	public static void showErrorToast(Activity activity, String message)
	{
		bar(activity, message)
				.color(activity.getResources().getColor(R.color.material_red))
				.show(activity);
	}

	/** The same message bar in its own colour, for news that is no error. */
	public static void showToast(Activity activity, String message)
	{
		bar(activity, message).show(activity);
	}

	/**
	 * Shared builder; showToast leaves its colour unset, while showErrorToast adds the red colour
	 * before showing.
	 */
	private static Snackbar bar(Activity activity, String message)
	{
		return Snackbar.with(activity)
				.text(message)
				.type(SnackbarType.MULTI_LINE)
				.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
				.swipeToDismiss(true);
	}
}
