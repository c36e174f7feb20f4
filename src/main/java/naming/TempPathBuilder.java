package naming;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.bytes.FileUtils;

/**
 * Names a video the app makes from an album video (an edit, a conversion): beside the source,
 * named as the source plus the time it was made and its length in seconds, e.g.
 * CLIP_20240131120500_35S.MP4. temp.TempPathBuilder reads the length back from the name.
 */
public class TempPathBuilder {

    public static String buildTempPath(String srcPath, long durationSec) {
        File src = new File(srcPath);
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String base = FileUtils.getNameWithoutExt(src.getName());
        String ext = FileUtils.getExtension(srcPath);
        String name = base + "_" + stamp + "_" + Math.max(0, durationSec) + "S"
                + (ext == null || ext.isEmpty() ? "" : "." + ext);
        String parent = src.getParent();
        return parent == null ? name : parent + File.separator + name;
    }
}
