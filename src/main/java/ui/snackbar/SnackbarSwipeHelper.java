package ui.snackbar;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Helper for {@link BaseTransientBottomBar}.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SnackbarSwipeHelper {
    /**
     * The callback whose timeout is paused and resumed by touch events.
     */
    public SnackbarManager.Callback callback;

    /**
     * Constructor.
     *
     * @param behavior the {@link SwipeDismissBehavior} that will perform swipes to dismiss
     */
    public SnackbarSwipeHelper(@NonNull SwipeDismissBehavior<?> behavior) {
        behavior.setStartAlphaSwipeDistance(0.1f /* fraction */);
        behavior.setEndAlphaSwipeDistance(0.6f /* fraction */);
        behavior.setSwipeDirection(0);
    }

    /**
     * Called by the Snackbar when the touch happened in the coordinator layout.
     *
     * @param parent the coordinator layout
     * @param child  the Snackbar
     * @param event  the touch event
     */
    public void onTouchEvent(@NonNull CoordinatorLayout parent,
                             @NonNull View child,
                             @NonNull MotionEvent event) {
        // A touch pauses only when it goes down inside the Snackbar, but lifting or cancelling
        // always asks to resume. resumeTimeout does nothing unless the callback is the current,
        // paused record, so an UP without a matching pause has no effect.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (parent.isPointInChildBounds(child, (int) event.getX(), (int) event.getY())) {
                    // A null callback never matches the current record, so nothing is paused.
                    SnackbarManager.getInstance().pauseTimeout(callback);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                SnackbarManager.getInstance().resumeTimeout(callback);
                break;
            default: // fall out
        }
    }

    /**
     * Checks whether the view is the one that can be swiped.
     *
     * @param view the view to check
     * @return {@code true} if the view is swipeable, {@code false} otherwise
     */
    public boolean isSnackbarLayout(View view) {
        // Only instances of this layout type or its subclasses count as swipeable.
        return view instanceof BaseTransientBottomBar.SnackbarBaseLayout;
    }
}
