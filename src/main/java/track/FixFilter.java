package track;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.bytes.IoUtils;
import app.bytes.Logger;
import gps.GpsFix;

/**
 * Reads a track file (NMEA text, one sentence per line, as the cameras write it) into the valid
 * fixes in time order. With smoothing, fixes that jump further than a car can drive since the
 * previous kept fix are dropped and each position is averaged with its neighbours.
 */
public class FixFilter {
    private static final String TAG = "TrackFixFilter";
    private static final double MAX_SPEED_KMH = 300.0;
    private static final double MIN_JUMP_M = 50.0;

    public static List<GpsFix> parseFile(File file, boolean smooth) {
        List<GpsFix> fixes = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            GpsFix last = null;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                GpsFix fix = new GpsFix(line, last);
                if (!fix.isValid()) {
                    continue;
                }
                // a repeated or older time is a resent sentence
                if (last != null && fix.timestamp > 0 && fix.timestamp <= last.timestamp) {
                    continue;
                }
                if (smooth && last != null && !plausible(last, fix)) {
                    continue;
                }
                fixes.add(fix);
                last = fix;
            }
        } catch (IOException e) {
            Logger.error(TAG, e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
        if (smooth && fixes.size() > 2) {
            average(fixes);
        }
        return fixes;
    }

    private static boolean plausible(GpsFix last, GpsFix fix) {
        double metres = GpsFix.distance(last, fix);
        if (metres < MIN_JUMP_M || fix.timestamp <= 0 || last.timestamp <= 0) {
            return true;
        }
        long dt = fix.timestamp - last.timestamp;
        return dt > 0 && metres / 1000.0 / (dt / 3600000.0) <= MAX_SPEED_KMH;
    }

    /** three-point moving average of the positions; the ends stay */
    private static void average(List<GpsFix> fixes) {
        int n = fixes.size();
        double[] lat = new double[n];
        double[] lon = new double[n];
        for (int i = 0; i < n; i++) {
            lat[i] = fixes.get(i).latitude;
            lon[i] = fixes.get(i).longitude;
        }
        for (int i = 1; i < n - 1; i++) {
            GpsFix f = fixes.get(i);
            f.latitude = (lat[i - 1] + lat[i] + lat[i + 1]) / 3.0;
            f.longitude = (lon[i - 1] + lon[i] + lon[i + 1]) / 3.0;
            f.position = new com.dalterex.app.core.libs.maps.modle.VLatlng(f.latitude, f.longitude);
        }
    }
}
