package app.location;

import com.google.android.gms.location.DetectedActivity;

import java.util.Comparator;

import checks.Checks;

public final class DetectedActivityComparator implements Comparator {
    @Override
    public final int compare(Object left, Object right) {
        DetectedActivity first = (DetectedActivity) left;
        DetectedActivity second = (DetectedActivity) right;
        Checks.checkNotNull(first);
        Checks.checkNotNull(second);
        // Higher K() sorts first, so with values 5 and 3 the activity returning 5 comes before.
        // Ties fall back to L() in ascending order.
        int compareTo = Integer.valueOf(second.K()).compareTo(Integer.valueOf(first.K()));
        return compareTo == 0 ? Integer.valueOf(first.L()).compareTo(Integer.valueOf(second.L())) : compareTo;
    }
}
