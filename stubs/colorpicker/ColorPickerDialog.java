/*
 * Stand-in for the ColorPickerDialog of a colour picker library that no registry serves. Written
 * from this app's callers (OneThingWidgetConfigureActivity and its 4x1 twin): an androidx dialog
 * fragment, made by its Builder, with a slider per channel of the colour mode (A, R, G, B), and,
 * when the indicator is on, a preview of the colour with its value in the colour format; OK tells
 * the listener the colour.
 */
package colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import colormode.ColorMode;

public class ColorPickerDialog extends DialogFragment {

    private static final String KEY_COLOR = "color";
    private static final String KEY_MODE = "mode";
    private static final String KEY_FORMAT = "format";
    private static final String KEY_SHOW_INDICATOR = "show_indicator";

    private ColorSelectedListener listener;

    public static class Builder {

        private int initialColor;
        private ColorMode colorMode = ColorMode.ARGB;
        private ColorFormat colorFormat = ColorFormat.HEX;
        private ColorSelectedListener listener;
        private boolean showIndicator;

        public Builder setInitialColor(int color) {
            initialColor = color;
            return this;
        }

        public Builder setColorMode(ColorMode mode) {
            colorMode = mode;
            return this;
        }

        public Builder setColorFormat(ColorFormat format) {
            colorFormat = format;
            return this;
        }

        public Builder setOnColorSelectedListener(ColorSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setShowIndicator(boolean showIndicator) {
            this.showIndicator = showIndicator;
            return this;
        }

        public ColorPickerDialog build() {
            ColorPickerDialog dialog = new ColorPickerDialog();
            dialog.listener = listener;
            Bundle args = new Bundle();
            args.putInt(KEY_COLOR, initialColor);
            args.putSerializable(KEY_MODE, colorMode);
            args.putSerializable(KEY_FORMAT, colorFormat);
            args.putBoolean(KEY_SHOW_INDICATOR, showIndicator);
            dialog.setArguments(args);
            return dialog;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final ColorMode mode = (ColorMode) args.getSerializable(KEY_MODE);
        final ColorFormat format = (ColorFormat) args.getSerializable(KEY_FORMAT);
        int color = args.getInt(KEY_COLOR);
        Context context = requireContext();
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);

        final View preview = new View(context);
        final TextView valueText = new TextView(context);
        if (args.getBoolean(KEY_SHOW_INDICATOR)) {
            LinearLayout indicator = new LinearLayout(context);
            indicator.setGravity(Gravity.CENTER_VERTICAL);
            indicator.addView(preview, new LinearLayout.LayoutParams(3 * padding, 3 * padding));
            valueText.setPadding(padding, 0, 0, 0);
            indicator.addView(valueText);
            layout.addView(indicator);
        }

        final int channels = mode.getChannelCount();
        final int[] values = new int[channels];
        final SeekBar[] bars = new SeekBar[channels];
        final TextView[] numbers = new TextView[channels];
        SeekBar.OnSeekBarChangeListener onChange = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                for (int i = 0; i < channels; i++) {
                    values[i] = bars[i].getProgress();
                    numbers[i].setText(String.valueOf(values[i]));
                }
                int current = mode.toColor(values);
                preview.setBackgroundColor(current);
                valueText.setText(format.format(current, mode));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        for (int i = 0; i < channels; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView label = new TextView(context);
            label.setText(mode.getChannelName(i));
            row.addView(label);
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            row.addView(bars[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            numbers[i] = new TextView(context);
            numbers[i].setMinEms(2);
            row.addView(numbers[i]);
            layout.addView(row);
        }
        for (int i = 0; i < channels; i++) {
            bars[i].setProgress(mode.getChannel(color, i));
        }
        for (int i = 0; i < channels; i++) {
            bars[i].setOnSeekBarChangeListener(onChange);
        }
        onChange.onProgressChanged(bars[0], bars[0].getProgress(), false);

        return new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Listeners are not kept when the system recreates the fragment.
                        if (listener != null) {
                            listener.onColorSelected(mode.toColor(values));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
