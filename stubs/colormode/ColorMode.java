/*
 * Stand-in for the ColorMode of a colour picker library that no registry serves. Written from
 * this app's callers (OneThingWidgetConfigureActivity and its 4x1 twin, which pass ARGB): the
 * channels that colorpicker.ColorPickerDialog shows a slider for.
 */
package colormode;

public enum ColorMode {

    ARGB(new String[] {"A", "R", "G", "B"}, new int[] {24, 16, 8, 0});

    private final String[] channelNames;
    private final int[] channelShifts;

    ColorMode(String[] channelNames, int[] channelShifts) {
        this.channelNames = channelNames;
        this.channelShifts = channelShifts;
    }

    public int getChannelCount() {
        return channelNames.length;
    }

    public String getChannelName(int channel) {
        return channelNames[channel];
    }

    /** The channel's value, 0 to 255, in the colour. */
    public int getChannel(int color, int channel) {
        return (color >>> channelShifts[channel]) & 0xff;
    }

    /** The colour made of the given channel values, in the order of this mode's channels. */
    public int toColor(int[] values) {
        int color = 0;
        for (int i = 0; i < values.length; i++) {
            color |= (values[i] & 0xff) << channelShifts[i];
        }
        return color;
    }
}
