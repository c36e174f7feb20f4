package app.location;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.DetectedActivity;

import java.util.Comparator;

public final class DetectedActivityComparator implements Comparator {
    @Override
    public final int compare(Object left, Object right) {
        DetectedActivity first = (DetectedActivity) left;
        DetectedActivity second = (DetectedActivity) right;
        Preconditions.checkNotNull(first);
        Preconditions.checkNotNull(second);
        // Higher confidence sorts first, so with confidences 5 and 3 the activity with 5 comes before.
        // Ties fall back to the activity type in ascending order.
        int compareTo = Integer.valueOf(second.getConfidence()).compareTo(Integer.valueOf(first.getConfidence()));
        return compareTo == 0 ? Integer.valueOf(first.getType()).compareTo(Integer.valueOf(second.getType())) : compareTo;
    }
}
