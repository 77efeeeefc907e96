package bos.consoar.countdown.support.listener;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Drag & Drop Touch Event Listener
 *
 */
public abstract class DragDropTouchListener implements
        RecyclerView.OnItemTouchListener {
    private RecyclerView recyclerView; // drop area
    private Activity activity;
    private Drawable dragShadow;
    private int touchDownY = -1;
    private int touchDownX = -1;
    private int dragOffsetY = -1;
    private int pointerId;
    private int draggedPosition = -1;
    private boolean dragging; // true while a drag is in progress
    private DisplayMetrics displayMetrics;
    private boolean enabled = true;
    private final int scrollDistance;
    View dragView;

    /**
     * Set the drop area
     *
     * @param recyclerView drop area
     */
    public DragDropTouchListener(RecyclerView recyclerView, Activity activity) {
        this.recyclerView = recyclerView;
        this.activity = activity;
        displayMetrics = recyclerView.getResources().getDisplayMetrics();
        // Example: density 2.0 gives 25 px per auto-scroll step.
        scrollDistance = (int) (50 / displayMetrics.density);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView v, MotionEvent event) {
        // When disabled, nothing is intercepted and the list handles touches normally.
        if (!enabled) return false;

        boolean intercept = false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                intercept = handleDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are intercepted only after startDrag, so ordinary scrolling still works
                // before a drag.
                if (dragging) {
                    intercept = handleMove(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // UP and CANCEL always run endDrag, which resets drag state even when no drag
                // began.
                intercept = handleUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                intercept = handleCancel(event);
                break;
        }
        return intercept;
    }

    @Override
    public void onTouchEvent(RecyclerView v, MotionEvent event) {
        if (dragging) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    handleMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                    handleUp(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    handleCancel(event);
                    break;
            }
        }
    }

    /**
     * Uses the point recorded by the last ACTION_DOWN, so call it after a touch-down. Does nothing
     * when no child lies under that point. The item's image floats in the activity content, and
     * the real row is hidden.
     */
    public void startDrag() {
        // Start dragging the item under the touch-down point
        View itemView = recyclerView.findChildViewUnder(touchDownX, touchDownY);
        if (itemView != null) {
            dragging = true;
            draggedPosition = recyclerView.getChildAdapterPosition(itemView);
            int[] location = getContentRelativeLocation(itemView);
            dragView = createDragImage(itemView);
            dragView.setX(location[0]);
            dragView.setY(location[1]);
            // The image's starting top, kept so each move can add the finger's travel to it.
            dragOffsetY = location[1];
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            activity.addContentView(dragView, params);
            dragView.bringToFront();
            itemView.setVisibility(View.INVISIBLE);
        }
    }

    private boolean handleDown(MotionEvent e) {
        pointerId = e.getPointerId(0);
        touchDownY = (int) e.getY();
        touchDownX = (int) e.getX();
        return false;
    }

    /**
     * The drag view occupies the RecyclerView's parent layout(activity's
     * content) frame, so some extra work is done to manage neighbor find and
     * scrolling
     */
    private boolean handleMove(MotionEvent e) {
        boolean drag = false;
        if (pointerId != MotionEvent.INVALID_POINTER_ID) {
            drag = true;

            int pointerIndex = e.findPointerIndex(pointerId);
            int y = (int) e.getY(pointerIndex);
            // Example: down at y 300, image top 400, finger now at 340 gives setY(440).
            dragView.setY(y - touchDownY + dragOffsetY);

            // Check for swap neighbor
            checkNeighborSwap();

            // Check to see if drag shadow should scroll
            autoScrollIfNeeded();
        }
        return drag;
    }

    /**
     * Check to see if drag overlaps neighbor which should be moved into dragged
     * view's space
     */
    private void checkNeighborSwap() {
        int fromPosition = draggedPosition;
        int upperItemPosition = fromPosition - 1;
        int lowerItemPosition = fromPosition + 1;

        View upperItem = findItemView(upperItemPosition);
        View lowerItem = findItemView(lowerItemPosition);

        // Swap upper neighbor and dragged item
        int[] dragLoc = getRecyclerRelativeLocation(dragView);
        int topY = dragLoc[1];
        // Swaps upward once the image's top rises above the upper neighbor's bottom. Swaps
        // downward once it passes the lower neighbor's top. A neighbor with a negative top is
        // skipped.
        if (upperItem != null && upperItem.getTop() > -1
                && topY < upperItem.getBottom()) {
            animateSwap(upperItem, fromPosition, upperItemPosition);
        }

        // Swap lower neighbor and dragged item
        if (lowerItem != null && lowerItem.getTop() > -1
                && topY > lowerItem.getTop()) {
            animateSwap(lowerItem, fromPosition, lowerItemPosition);
        }
    }

    /**
     * Animate the swapping of two items when they intersect
     *
     * @param neighbor view to swap with dragged view
     * @param from position of dragged item
     * @param to position of neighbor item
     */
    private void animateSwap(View neighbor, int from, final int to) {
        // Move the dragged item
        View currentItem = findItemView(from);
        int currentTop = neighbor.getTop();
        int deltaY = currentItem.getTop() - currentTop;
        // The move is reported first. The view is then offset back by deltaY and animated to zero,
        // so it slides in from its old spot.
        onItemMoved(recyclerView, from, to);
        currentItem.setTranslationY(-deltaY);
        currentItem.animate().translationYBy(deltaY).setDuration(150);
        // Later checks compare against the neighbors of the new position.
        draggedPosition = to;
    }

    private boolean handleUp(MotionEvent e) {
        if (dragging) {
            // onItemDropped fires only if a drag actually started.
            onItemDropped(recyclerView, draggedPosition);
        }
        endDrag();
        return false;
    }

    private boolean handleCancel(MotionEvent e) {
        endDrag();
        return false;
    }

    /**
     * Drag action is ending. Remove drag image and make dragged view visible.
     */
    private void endDrag() {
        // Move the dragged view to the final place
        View itemView = findItemView(draggedPosition);
        if (itemView != null && dragView != null) {
            float y = getContentRelativeLocation(itemView)[1];
            dragView.animate()
                    .y(y)
                    .setDuration(150)
                    .setListener(new DropAnimationListener(this, itemView));
        } else if (dragView != null) {
            // The row has scrolled off the screen: there is no place to slide to, so the image
            // goes at once.
            ((ViewGroup) dragView.getParent()).removeView(dragView);
            dragView = null;
        }
        dragging = false;
        dragOffsetY = -1;
        draggedPosition = -1;
    }

    private View findItemView(int position) {
        RecyclerView.ViewHolder holder = recyclerView
                .findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private boolean autoScrollIfNeeded() {
        boolean scrolled = false;
        int height = recyclerView.getHeight();
        int[] loc = getRecyclerRelativeLocation(dragView);
        int dragViewY = loc[1];
        int dragViewHeight = dragView.getHeight();
        // Each move event at or past the top or bottom edge scrolls one step.
        if (dragViewY <= 0) {
            recyclerView.scrollBy(0, -scrollDistance);
            scrolled = true;
        } else if (dragViewY + dragViewHeight >= height) {
            recyclerView.scrollBy(0, scrollDistance);
            scrolled = true;
        }
        return scrolled;
    }

    /**
     * Construct a drag shadow image
     */
    private ImageView createDragImage(View itemView) {
        // Android will use state set to handle default drop shadow unless
        // previously set it off
        if (itemView instanceof FrameLayout) {
            Drawable d = ((FrameLayout) itemView).getForeground();
            if (d != null) {
                d.setVisible(false, false);
            }
        } else if (itemView.getBackground() != null) {
            itemView.getBackground().setVisible(false, false);
        }
        Bitmap bitmap = Bitmap.createBitmap(itemView.getWidth(),
                itemView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        itemView.draw(canvas);
        if (dragShadow != null) {
            dragShadow.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            dragShadow.draw(canvas);
        }
        ImageView dragView = new ImageView(recyclerView.getContext());
        dragView.setImageBitmap(bitmap);
        return dragView;
    }

    /**
     * Find the on-screen location of a view, adjusted for activity content root.
     */
    private int[] getContentRelativeLocation(View view) {
        View contentRoot = activity.findViewById(android.R.id.content);
        // Treats all screen height outside the content as lying above it. Example: 1920 screen,
        // 1776 content gives offset 144, so screen y 500 becomes 356.
        int vertOffset = displayMetrics.heightPixels
                - contentRoot.getMeasuredHeight();
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        loc[1] -= vertOffset;
        return loc;
    }

    /**
     * Find the on-screen location of a view, adjusted for the recycler view.
     */
    private int[] getRecyclerRelativeLocation(View view) {
        View contentRoot = activity.findViewById(android.R.id.content);
        // Also subtracts the recycler's top in the content, so y 0 is the recycler's upper edge.
        int vertOffset = displayMetrics.heightPixels
                - contentRoot.getMeasuredHeight() + getContentRelativeLocation(recyclerView)[1];
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        loc[1] -= vertOffset;
        return loc;
    }

    protected abstract void onItemDropped(RecyclerView recyclerView,
                                          int droppedPosition);

    protected abstract void onItemMoved(RecyclerView recyclerView, int from,
                                        int to);

}
