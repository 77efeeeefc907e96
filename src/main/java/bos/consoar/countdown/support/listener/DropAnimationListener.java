package bos.consoar.countdown.support.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ends a drop: once the floating drag image has slid onto the row, the image goes and the real row
 * shows again.
 */
class DropAnimationListener extends AnimatorListenerAdapter {

    private final DragDropTouchListener listener;
    private final View itemView;

    DropAnimationListener(DragDropTouchListener listener, View itemView) {
        this.listener = listener;
        this.itemView = itemView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        itemView.setVisibility(View.VISIBLE);
        View dragView = listener.dragView;
        if (dragView != null && dragView.getParent() != null) {
            ((ViewGroup) dragView.getParent()).removeView(dragView);
        }
        listener.dragView = null;
    }
}
