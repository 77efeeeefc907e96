/*
 * Checks whether a service class is among the running services by comparing fully qualified class
 * names.
 */
package app.util;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.text.TextUtils;

public class ServiceUtil
{
	public static boolean isServiceRunning(Context context, Class<? extends Service> clazz)
	{
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 entries the system returns are examined.
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(100))
		{
			if (TextUtils.equals(info.service.getClassName(), clazz.getName()))
			{
				return true;
			}
		}

		return false;
	}
}
