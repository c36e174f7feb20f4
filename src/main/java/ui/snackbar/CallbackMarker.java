package ui.snackbar;

import androidx.annotation.RestrictTo;

/**
 * A marker interface.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface CallbackMarker {
}
