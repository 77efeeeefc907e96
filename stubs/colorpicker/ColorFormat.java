/*
 * Stand-in for the ColorFormat of a colour picker library that no registry serves. Written from
 * this app's callers (the widget configure activities, which pass HEX): how
 * colorpicker.ColorPickerDialog writes the colour's value beside its preview.
 */
package colorpicker;

import colormode.ColorMode;

import java.util.Locale;

public enum ColorFormat {

    HEX;

    /** "#" and two hex digits per channel of the mode, e.g. "#80FF0000" for half-opaque red. */
    public String format(int color, ColorMode mode) {
        StringBuilder text = new StringBuilder("#");
        for (int i = 0; i < mode.getChannelCount(); i++) {
            text.append(String.format(Locale.US, "%02X", mode.getChannel(color, i)));
        }
        return text.toString();
    }
}
