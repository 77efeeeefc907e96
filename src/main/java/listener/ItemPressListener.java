package listener;

import android.view.View;

/**
 * A long press on a list row, with the row's adapter position.
 */
public interface ItemPressListener {
    void onItemPress(View view, int position);
}
