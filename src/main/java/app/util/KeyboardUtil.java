/*
 * Hides the soft keyboard for an activity's window; a null activity is ignored.
 */
package app.util;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil
{
	public static void hideKeyboard(Activity activity)
	{
		if (activity != null)
		{
			InputMethodManager manager = ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE));
			View view = activity.getCurrentFocus();
			// Without a focused view, a new View stands in so a window token can still be read.
			if (view == null)
			{
				view = new View(activity);
			}
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}


}
