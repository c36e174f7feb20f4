package com.dalterex.app.core.modules.album.model;

import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import app.bytes.FileUtils;
import app.bytes.IoUtils;
import app.bytes.Logger;

/**
 * The track of a video taken from the camera's GPS file of the whole day: the NMEA RMC lines of
 * the day file whose time lies within the video's start and end are written to the video's own
 * track file.
 */
public class DayVTrack extends VTrack {
    private static final String TAG = "DayVTrack";

    /** the day file's name on the camera, e.g. 20240131.TXT */
    public final String dayGpsFileName;
    public final String localDayGpsFilePath;

    private final long startMs;
    private final long endMs;
    private final String dayStr;

    /**
     * @param startTime the video's start, in seconds or milliseconds since 1970
     * @param endTime   the video's end, in the same unit
     */
    public DayVTrack(String associaVideoUrl, long startTime, long endTime) {
        super(associaVideoUrl);
        startMs = toMillis(startTime);
        endMs = Math.max(toMillis(endTime), startMs);
        dayStr = new SimpleDateFormat("yyyyMMdd", Locale.US).format(startMs);
        dayGpsFileName = dayStr + ".TXT";
        localDayGpsFilePath = StorageMgr.USER_TRACk_PATH + dayGpsFileName;
    }

    private static long toMillis(long t) {
        // Before the year 5138 in seconds, after 1973 in milliseconds.
        return t < 100000000000L ? t * 1000L : t;
    }

    /**
     * The day file's name as other firmware writes it, with a lower-case extension.
     */
    public String getRemoteName2() {
        return dayStr + ".txt";
    }

    public boolean isLocalDayGpsFileNameExist() {
        File f = new File(localDayGpsFilePath);
        return f.exists() && f.length() > 0;
    }

    /**
     * The file of today is still growing on the camera: the local copy is dropped so it is
     * fetched again. The files of past days stay.
     */
    public void deleteDayFile() {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(System.currentTimeMillis());
        if (today.equals(dayStr)) {
            FileUtils.deleteFile(localDayGpsFilePath);
        }
    }

    /**
     * Writes the RMC lines of the video's time span to the video's track file.
     *
     * @return whether the track file holds a track afterwards
     */
    public boolean parseVideoGpsFile() {
        if (!isLocalDayGpsFileNameExist()) {
            return false;
        }
        BufferedReader reader = null;
        StringBuilder out = new StringBuilder();
        try {
            reader = new BufferedReader(new FileReader(localDayGpsFilePath));
            String line;
            while ((line = reader.readLine()) != null) {
                long t = rmcTime(line);
                if (t >= startMs && t <= endMs) {
                    out.append(line.trim()).append('\n');
                }
            }
        } catch (IOException e) {
            Logger.error(TAG, e);
            return false;
        } finally {
            IoUtils.closeQuietly(reader);
        }
        if (out.length() == 0) {
            return false;
        }
        FileWriter writer = null;
        try {
            FileUtils.prepareFile(localUrl);
            writer = new FileWriter(localUrl);
            writer.write(out.toString());
        } catch (IOException e) {
            Logger.error(TAG, e);
            return false;
        } finally {
            IoUtils.closeQuietly(writer);
        }
        return exist();
    }

    /**
     * The UTC time of an RMC sentence ($GPRMC/$GNRMC,hhmmss.ss,A,...,ddmmyy,...), or -1.
     */
    private static long rmcTime(String line) {
        int start = line.indexOf('$');
        if (start < 0 || !line.startsWith("RMC", start + 3)) {
            return -1;
        }
        String[] f = line.substring(start).split(",");
        if (f.length < 10 || f[1].length() < 6 || f[9].length() != 6) {
            return -1;
        }
        SimpleDateFormat fmt = new SimpleDateFormat("ddMMyyHHmmss", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return fmt.parse(f[9] + f[1].substring(0, 6)).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
