package app.location;

import java.util.ArrayList;
import java.util.List;

import gps.GpsFix;

/**
 * Filters the live GPS fixes of the connected camera before they are shown: a fix is dropped when
 * it is invalid, not newer than the last accepted one, or so far from it that the speed between
 * them is beyond what a car can do. liveCheckGpsPointList holds the fixes accepted lately; it is
 * cleared whenever the live stream restarts. After several drops in a row the old fixes are taken
 * to be the wrong ones and the check starts again from the new fix.
 */
public class FixFilter {
    /** fastest plausible speed between two fixes, km/h */
    private static final double MAX_SPEED_KMH = 300.0;
    /** jumps below this many metres are always accepted (receiver noise) */
    private static final double MIN_JUMP_M = 50.0;
    private static final int MAX_POINTS = 10;
    private static final int MAX_REJECTS = 5;

    public static final List<GpsFix> liveCheckGpsPointList = new ArrayList<GpsFix>();
    private static int rejectCount = 0;

    public static boolean accept(GpsFix fix) {
        if (fix == null || !fix.isValid()) {
            return false;
        }
        synchronized (liveCheckGpsPointList) {
            if (!liveCheckGpsPointList.isEmpty()) {
                GpsFix last = liveCheckGpsPointList.get(liveCheckGpsPointList.size() - 1);
                if (!plausible(last, fix)) {
                    rejectCount++;
                    if (rejectCount < MAX_REJECTS) {
                        return false;
                    }
                    liveCheckGpsPointList.clear();
                }
            }
            rejectCount = 0;
            liveCheckGpsPointList.add(fix);
            while (liveCheckGpsPointList.size() > MAX_POINTS) {
                liveCheckGpsPointList.remove(0);
            }
            return true;
        }
    }

    private static boolean plausible(GpsFix last, GpsFix fix) {
        if (fix.timestamp > 0 && last.timestamp > 0) {
            long dt = fix.timestamp - last.timestamp;
            if (dt <= 0) {
                return false;
            }
            double metres = GpsFix.distance(last, fix);
            if (metres < MIN_JUMP_M) {
                return true;
            }
            double kmh = metres / 1000.0 / (dt / 3600000.0);
            return kmh <= MAX_SPEED_KMH;
        }
        return true;
    }
}
