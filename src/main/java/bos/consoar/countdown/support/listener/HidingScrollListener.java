/*
 * Calls onHide or onShow as a list laid out by a LinearLayoutManager scrolls (any other manager
 * fails the cast), keeping a visible flag so each callback fires only on a change of state.
 * Whenever position 0 is the first visible item, a hidden state is shown again.
 */
package bos.consoar.countdown.support.listener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Hides or shows views while the list is scrolled
 */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {
    private int scrolledDistance = 0;
    private boolean visible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        boolean firstItemVisible =
                ((LinearLayoutManager)recyclerView.getLayoutManager())
                        .findFirstVisibleItemPosition() == 0;

        if (firstItemVisible){
            if ((!visible)) {
                onShow();
                visible = true;
            }
        } else {
            // Only dy that pushes against the current state is added to scrolledDistance, and the
            // check uses the total from earlier calls: while visible, dy 15 then 10 totals 25, so
            // the third call hides.
            if (scrolledDistance > 20 && visible) {
                onHide();
                visible = false;
                scrolledDistance = 0;
            } else if (scrolledDistance < -20 && !visible) {
                onShow();
                visible = true;
                scrolledDistance = 0;
            }
        }

        if ((visible && dy > 0) || (!visible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    public abstract void onHide();
    public abstract void onShow();
}
