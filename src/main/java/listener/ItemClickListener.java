package listener;

import android.view.View;

/**
 * A tap on a list row, with the row's adapter position.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
