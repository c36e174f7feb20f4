package checks;

import com.google.android.gms.common.internal.Preconditions;

/** Argument checks; Play services' Preconditions does the work. */
public final class Checks {

    private Checks() {
    }

    /** Returns the reference, or throws NullPointerException when it is null. */
    public static <T> T checkNotNull(T reference) {
        return Preconditions.checkNotNull(reference);
    }
}
