package app.util;

import android.app.Activity;

import bos.consoar.countdown.R;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;

public class ToastUtil
{
	public static void showErrorToast(Activity activity, String message)
	{
		// Error toasts use the material_red colour resource.
		Snackbar.with(activity)
				.text(message)
				.type(SnackbarType.MULTI_LINE)
				.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
				.color(activity.getResources().getColor(R.color.material_red))
				.swipeToDismiss(true)
				.show(activity);
	}

	/** The same message bar in its own colour, for news that is no error. */
	public static void showToast(Activity activity, String message)
	{
		Snackbar.with(activity)
				.text(message)
				.type(SnackbarType.MULTI_LINE)
				.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
				.swipeToDismiss(true)
				.show(activity);
	}
}
