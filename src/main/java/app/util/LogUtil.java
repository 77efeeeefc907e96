/*
 * Builds "Countdown_"-prefixed log tags that fit Android's 23-character tag limit.
 */
package app.util;

public class LogUtil
{
	private static final int prefixLength = 10;

	public static String tagFor(Class clazz)
	{
		return buildTag(clazz.getSimpleName());
	}

	public static String buildTag(String tag)
	{
		int maxLength = 23 - prefixLength;
		if (tag.length() > maxLength)
		{
			// Tags over 13 characters keep their first 12, so a 20-character name yields a
			// 22-character tag.
			String subTag = tag.substring(0, maxLength - 1);
			return "Countdown_"+subTag;
		}
		else
		{
			return "Countdown_"+tag;
		}
	}

	public static void log(String tag, String message)
	{
	}
}
