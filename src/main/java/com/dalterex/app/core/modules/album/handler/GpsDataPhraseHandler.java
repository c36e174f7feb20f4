package com.dalterex.app.core.modules.album.handler;

import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.bytes.FileUtils;
import app.bytes.IoUtils;
import app.bytes.Logger;
import gps.GpsFix;
import track.FixFilter;
import app.net.AddressUtil;

/**
 * Builds a video's track file from the GPS data the camera wrote into the video itself: the NMEA
 * sentences (RMC and GGA) embedded in the file are collected, in order, one per line, into the
 * track file. The video is read from local storage or streamed from the camera over HTTP.
 */
public class GpsDataPhraseHandler {
    private static final String TAG = "GpsDataPhraseHandler";
    private static final int MAX_SENTENCE = 128;

    /**
     * Whether the file holds at least one valid fix.
     */
    public static boolean isGpsTxtValid(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        List<GpsFix> fixes = FixFilter.parseFile(file, false);
        return !fixes.isEmpty();
    }

    /**
     * @param duration the video's length in seconds; only logged
     * @return whether the track now exists with valid fixes
     */
    public boolean phraseLocalVideoFile(Device device, String videoPath, VTrack track, int duration) {
        if (videoPath == null || track == null) {
            return false;
        }
        File video = new File(videoPath);
        if (!video.isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(video));
            return extract(in, track.localUrl, duration);
        } catch (IOException e) {
            Logger.error(TAG, e);
            return false;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Streams the video from the camera and writes its embedded GPS data to localTrackPath.
     */
    public boolean phaserHttpVideoFile(Device device, String url, String localTrackPath) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(AddressUtil.route(url)).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() / 100 != 2) {
                return false;
            }
            in = new BufferedInputStream(conn.getInputStream());
            return extract(in, localTrackPath, 0);
        } catch (IOException e) {
            Logger.error(TAG, e);
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Scans the bytes for "$..RMC," and "$..GGA," sentences and writes them to the track file
     * (through a temporary file, so a failed scan leaves no partial track).
     */
    private boolean extract(InputStream in, String trackPath, int duration) throws IOException {
        File tmp = new File(trackPath + ".tmp");
        FileUtils.prepareFile(tmp.getAbsolutePath());
        int count = 0;
        Writer out = new FileWriter(tmp);
        try {
            StringBuilder cur = null;
            String lastLine = null;
            int c;
            while ((c = in.read()) != -1) {
                if (c == '$') {
                    cur = new StringBuilder("$");
                    continue;
                }
                if (cur == null) {
                    continue;
                }
                if (c >= 0x20 && c < 0x7F && cur.length() < MAX_SENTENCE) {
                    cur.append((char) c);
                    continue;
                }
                String line = sentence(cur);
                cur = null;
                if (line != null && !line.equals(lastLine)) {
                    out.write(line);
                    out.write('\n');
                    lastLine = line;
                    count++;
                }
            }
            if (cur != null) {
                String line = sentence(cur);
                if (line != null && !line.equals(lastLine)) {
                    out.write(line);
                    out.write('\n');
                    count++;
                }
            }
        } finally {
            IoUtils.closeQuietly(out);
        }
        Logger.info(TAG, "gps sentences found:" + count + ", video duration:" + duration);
        File dest = new File(trackPath);
        if (count == 0 || !isGpsTxtValid(tmp.getAbsolutePath())) {
            tmp.delete();
            return false;
        }
        dest.delete();
        if (!tmp.renameTo(dest)) {
            tmp.delete();
            return false;
        }
        return true;
    }

    /** the sentence if it is an RMC or GGA one with an intact checksum (when it has one) */
    private static String sentence(StringBuilder b) {
        String s = b.toString();
        if (s.length() < 7 || !(s.startsWith("RMC,", 3) || s.startsWith("GGA,", 3))) {
            return null;
        }
        int star = s.indexOf('*');
        if (star >= 0) {
            if (star + 3 > s.length()) {
                return null;
            }
            int sum = 0;
            byte[] bytes = s.substring(1, star).getBytes(StandardCharsets.US_ASCII);
            for (byte x : bytes) {
                sum ^= x;
            }
            try {
                if (Integer.parseInt(s.substring(star + 1, star + 3), 16) != sum) {
                    return null;
                }
            } catch (NumberFormatException e) {
                return null;
            }
            s = s.substring(0, star + 3);
        }
        return s;
    }
}
