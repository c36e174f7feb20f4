package temp;

import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.model.VVideo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.bytes.FileUtils;

/**
 * What the local album reads from a file's path: its media type, the record for a new file, the
 * facts its name carries (time, length, kind of recording) and the marker files the album scan
 * leaves beside a video while (and after) checking it.
 */
public class TempPathBuilder {
    /** a date and time in a camera's file name: 20240131120500, 2024_0131_120500, 20240131-120500 */
    private static final Pattern DATE_TIME = Pattern.compile(
            "(20\\d{2})[_-]?(\\d{2})(\\d{2})[_-]?(\\d{2})(\\d{2})(\\d{2})");
    /** a length in seconds at the end of a name, as naming.TempPathBuilder writes it: _35S */
    private static final Pattern DURATION = Pattern.compile("_(\\d+)S$", Pattern.CASE_INSENSITIVE);

    /**
     * 1 image, 2 video, 0 anything else.
     */
    public static int getMediaType(String path) {
        if (FileUtils.isImageFile(path)) {
            return 1;
        }
        if (FileUtils.isVideoFile(path)) {
            return 2;
        }
        return 0;
    }

    /**
     * The marker file of a video's album check: with done false the check is running, with true
     * it has finished.
     */
    public static String buildTempPath(String path, boolean done) {
        return path + (done ? "_scanned" : "_scanning");
    }

    /**
     * A new album record for the file, or null when it is neither image nor video.
     */
    public static VBaseFile newBaseFile(String absPath) {
        File file = new File(absPath);
        int type = getMediaType(absPath);
        if (type == 2) {
            return new VVideo(file);
        }
        if (type == 1) {
            VImage image = new VImage();
            image.setName(file.getName());
            image.setLocalUrl(file.getAbsolutePath());
            image.setMediaType(1);
            image.setFileSize(file.length());
            image.setCreateTime(timeOf(file));
            image.setMakeType(makeTypeOf(file.getName()));
            image.makeFileThumbnailAndDuration();
            return image;
        }
        return null;
    }

    /**
     * Fills in what the video's name tells: the time it was taken (else the file's time), its
     * length when the name carries it, the start and end and the kind of recording.
     */
    public static void parseFileInfo(VVideo video) {
        String name = video.getName();
        if (name == null) {
            return;
        }
        File file = video.getLocalUrl() == null ? new File(name) : new File(video.getLocalUrl());
        long created = timeOf(file);
        video.setCreateTime(created);
        video.setStartTime(created / 1000);
        Matcher m = DURATION.matcher(FileUtils.getNameWithoutExt(name));
        if (m.find()) {
            try {
                video.setDuration(Long.parseLong(m.group(1)));
            } catch (NumberFormatException ignored) {
            }
        }
        if (video.getDuration() > 0) {
            video.setEndTime(video.getStartTime() + video.getDuration());
        }
        video.setMakeType(makeTypeOf(name));
    }

    /** the time in the name, else the file's last change, in ms */
    private static long timeOf(File file) {
        Matcher m = DATE_TIME.matcher(file.getName());
        if (m.find()) {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            fmt.setLenient(false);
            try {
                return fmt.parse(m.group(1) + m.group(2) + m.group(3) + m.group(4) + m.group(5) + m.group(6)).getTime();
            } catch (ParseException ignored) {
            }
        }
        long modified = file.lastModified();
        return modified > 0 ? modified : System.currentTimeMillis();
    }

    /** locked and event recordings, parking recordings, else loop recordings */
    private static int makeTypeOf(String name) {
        String upper = name.toUpperCase(Locale.US);
        if (upper.contains("EMR") || upper.contains("LOCK") || upper.contains("SOS") || upper.contains("EVENT")) {
            return VBaseFile.MAKE_TYPE_WARN;
        }
        if (upper.contains("PARK")) {
            return VBaseFile.MAKE_TYPE_PARK;
        }
        return VBaseFile.MAKE_TYPE_RECYCLE;
    }
}
