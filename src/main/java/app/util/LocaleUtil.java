/*
 * Reports whether the configured locale's language code contains "zh", regardless of region.
 */
package app.util;

import android.content.Context;

public class LocaleUtil
{
	public static boolean isChinese(Context context)
	{
		final String language = context.getResources().getConfiguration().locale.getLanguage();

		return language.contains("zh");
	}
}
