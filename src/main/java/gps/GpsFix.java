package gps;

import com.dalterex.app.core.libs.maps.modle.VLatlng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One GPS fix read from the NMEA text a camera reports: an RMC sentence ($GPRMC/$GNRMC) gives
 * status, position, speed, course and time; a GGA sentence in the same text adds the satellite
 * count and the altitude. The text may start with a source tag such as "SP:MSTARUDP,"; a bare
 * list of RMC fields (without the "$GPRMC" name) is read as RMC too. Values the text does not
 * hold stay at -999 (speed at -1).
 */
public class GpsFix {
    private static final float NONE = -999.0F;

    /** the tag after "SP:", or null */
    private String source;
    /** 1 located (RMC status A), 0 searching (status V), -1 no RMC data */
    public int gpsStatus = -1;
    public VLatlng position;
    public double latitude;
    public double longitude;
    /** UTC time of the fix in ms, 0 when the text gives none */
    public long timestamp;
    public int satellites = -999;
    public float altitude = NONE;
    /** ground speed in km/h, -1 when unknown */
    public float speed = -1.0F;
    /** speed from a speed sensor of the device, in km/h */
    public float sensorSpeed = NONE;
    /** course over ground in degrees */
    public float bearing;

    public GpsFix(String data) {
        this(data, null);
    }

    /**
     * @param last the fix before this one; gives the course when the text has none
     */
    public GpsFix(String data, GpsFix last) {
        parse(data);
        if (Float.isNaN(bearing)) {
            bearing = 0;
            if (last != null && last.position != null && position != null) {
                if (last.latitude != latitude || last.longitude != longitude) {
                    bearing = (float) bearingBetween(last.latitude, last.longitude, latitude, longitude);
                } else {
                    bearing = last.bearing;
                }
            }
        }
    }

    public boolean isValid() {
        return gpsStatus == 1 && position != null && !(latitude == 0 && longitude == 0);
    }

    public float getSensorSpeed() {
        return sensorSpeed;
    }

    private void parse(String data) {
        bearing = Float.NaN;
        if (data == null) {
            return;
        }
        String text = data.trim();
        if (text.startsWith("SP:")) {
            int comma = text.indexOf(',');
            if (comma < 0) {
                source = text.substring(3);
                return;
            }
            source = text.substring(3, comma);
            text = text.substring(comma + 1);
        }
        List<String> sentences = new ArrayList<>();
        for (String line : text.split("[\\r\\n]+")) {
            int start = line.indexOf('$');
            if (start < 0) {
                if (!line.trim().isEmpty()) sentences.add(line.trim());
                continue;
            }
            String[] parts = line.substring(start + 1).split("\\$");
            for (String p : parts) {
                if (!p.trim().isEmpty()) sentences.add("$" + p.trim());
            }
        }
        for (String s : sentences) {
            int star = s.indexOf('*');
            if (star >= 0) s = s.substring(0, star);
            String[] f = s.split(",", -1);
            if (s.startsWith("$")) {
                String name = f[0].substring(1);
                if (name.endsWith("RMC")) {
                    parseRmc(f, 1);
                } else if (name.endsWith("GGA")) {
                    parseGga(f);
                }
            } else if (f.length >= 6 && (f[1].equals("A") || f[1].equals("V"))) {
                parseRmc(f, 0);
            }
        }
    }

    /** RMC fields from index i: time, status, lat, N/S, lon, E/W, knots, course, date */
    private void parseRmc(String[] f, int i) {
        if (f.length < i + 6) {
            return;
        }
        gpsStatus = "A".equals(f[i + 1]) ? 1 : 0;
        double lat = toDegrees(f[i + 2], f[i + 3]);
        double lon = toDegrees(f[i + 4], f[i + 5]);
        if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
            latitude = lat;
            longitude = lon;
            position = new VLatlng(lat, lon);
        }
        if (f.length > i + 6 && !f[i + 6].isEmpty()) {
            try {
                speed = Float.parseFloat(f[i + 6]) * 1.852F;
            } catch (NumberFormatException ignored) {
            }
        }
        if (f.length > i + 7 && !f[i + 7].isEmpty()) {
            try {
                bearing = Float.parseFloat(f[i + 7]);
            } catch (NumberFormatException ignored) {
            }
        }
        if (f.length > i + 8) {
            timestamp = toTime(f[i + 8], f[i]);
        }
    }

    /** GGA: time, lat, N/S, lon, E/W, quality, satellites, hdop, altitude */
    private void parseGga(String[] f) {
        if (f.length > 7 && !f[7].isEmpty()) {
            try {
                satellites = Integer.parseInt(f[7]);
            } catch (NumberFormatException ignored) {
            }
        }
        if (f.length > 9 && !f[9].isEmpty()) {
            try {
                altitude = Float.parseFloat(f[9]);
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /** ddmm.mmmm (or dddmm.mmmm) with its hemisphere to signed degrees; NaN if unreadable */
    static double toDegrees(String value, String hemisphere) {
        if (value == null || value.isEmpty()) {
            return Double.NaN;
        }
        try {
            double v = Double.parseDouble(value);
            int deg = (int) (v / 100);
            double res = deg + (v - deg * 100) / 60.0;
            if ("S".equalsIgnoreCase(hemisphere) || "W".equalsIgnoreCase(hemisphere)) {
                res = -res;
            }
            return res;
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** ddmmyy and hhmmss(.sss), UTC, to ms; 0 if unreadable */
    static long toTime(String date, String time) {
        if (date == null || date.length() != 6 || time == null || time.length() < 6) {
            return 0;
        }
        try {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
            c.clear();
            int yy = Integer.parseInt(date.substring(4, 6));
            c.set(yy < 80 ? 2000 + yy : 1900 + yy, Integer.parseInt(date.substring(2, 4)) - 1,
                    Integer.parseInt(date.substring(0, 2)), Integer.parseInt(time.substring(0, 2)),
                    Integer.parseInt(time.substring(2, 4)), Integer.parseInt(time.substring(4, 6)));
            long ms = c.getTimeInMillis();
            if (time.length() > 7 && time.charAt(6) == '.') {
                ms += Math.round(Double.parseDouble("0" + time.substring(6)) * 1000);
            }
            return ms;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** initial course from the first point to the second, 0..360 degrees */
    static double bearingBetween(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dl = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** great-circle distance in metres */
    public static double distance(GpsFix a, GpsFix b) {
        double r = 6371000.0;
        double p1 = Math.toRadians(a.latitude);
        double p2 = Math.toRadians(b.latitude);
        double dp = p2 - p1;
        double dl = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
