package app.util;

import android.graphics.Color;

public class ColorUtil
{
	/**
	 * Return the color with a specified alpha factor applied.
	 *
	 * @param color  Base color.
	 * @param factor Alpha factor between 0.0 (completely transparent) and 1.0 (completely opaque)
	 */
	public static int withAlpha(int color, double factor)
	{
		// Alpha truncates toward zero, so factor 0.5 gives (int) 127.5 = 127. The input color's
		// own alpha is discarded.
		return Color.argb((int) (0xFF * factor), Color.red(color), Color.green(color), Color.blue(color));
	}
}
