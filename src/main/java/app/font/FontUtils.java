/*
 * Caches typefaces by font name in a static map: the first request reads fonts/<name> from the
 * assets, and later requests return that same object.
 */
package app.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the assets' fonts/ folder, each loaded once.
 */
public class FontUtils {

    private static final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * Synchronized, so two threads asking for a name that is not yet cached load it only once.
     */
    public static synchronized Typeface getTypeface(Context context, String fontName) {
        Typeface typeface = typefaces.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            typefaces.put(fontName, typeface);
        }
        return typeface;
    }
}
