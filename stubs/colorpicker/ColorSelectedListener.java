/*
 * Stand-in for the ColorSelectedListener of a colour picker library that no registry serves.
 * Written from this app's callers (the widget configure activities): told the chosen colour when
 * the user presses OK in colorpicker.ColorPickerDialog.
 */
package colorpicker;

public interface ColorSelectedListener {

    void onColorSelected(int value);
}
