/*
 * Resolves a theme attribute to a Drawable, returning null when the attribute yields none.
 */
package app.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public class ThemeUtil
{
	public static Drawable getThemeDrawable(Context context, int attrId)
	{
		return resolveDrawable(context, attrId, null);
	}

	private static Drawable resolveDrawable(Context context, int attrId, Drawable defValue)
	{
		TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{attrId});
		try
		{
			final Drawable d = ta.getDrawable(0);

			return d != null ? d : defValue;
		}
		finally
		{
			// Recycled in finally so the TypedArray is released even if getDrawable throws.
			ta.recycle();
		}
	}
}
