package palette;

import bos.consoar.countdown.R;

/**
 * Colour resource ids: the colours a thing can take, and a darker shade of each, at the same
 * index.
 */
public class ColorPalette {

    public static final int[] colorIds = {
            R.color.material_red, R.color.material_pink, R.color.material_purple,
            R.color.material_indigo, R.color.material_blue, R.color.material_cyan,
            R.color.material_teal, R.color.material_green, R.color.material_orange
    };

    public static final int[] TARGET_COLORS = {
            R.color.material_red_700, R.color.material_pink_700, R.color.material_purple_700,
            R.color.material_indigo_700, R.color.material_blue_700, R.color.material_cyan_700,
            R.color.material_teal_700, R.color.material_green_700, R.color.material_orange_700
    };
}
