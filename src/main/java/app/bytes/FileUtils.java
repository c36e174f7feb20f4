package app.bytes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import app.util.StringUtils;

/**
 * File and path helpers. Paths are plain strings; both '/' and '\' count as separators when a
 * name is cut out of a path or URL.
 */
public class FileUtils {

    public static final String[] VIDEO_EXTS = {"mp4", "mov", "avi", "ts", "mkv", "3gp", "m4v", "flv", "wmv", "mpg", "mpeg"};
    public static final String[] IMAGE_EXTS = {"jpg", "jpeg", "png", "bmp", "gif", "webp", "heic"};
    public static final String[] AUDIO_EXTS = {"mp3", "wav", "aac", "m4a", "ogg", "flac", "amr", "wma"};

    private static final String TAG = "FileUtils";

    // ---------------------------------------------------------------- names

    /**
     * Index of the last '/' or '\', or -1.
     */
    private static int lastSeparator(String path) {
        return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    }

    /**
     * The part after the last separator, e.g. "/a/b/c.mp4" → "c.mp4". Null stays null.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(lastSeparator(path) + 1);
    }

    /**
     * File name of a URL, without its query or fragment: "http://h/x/a.apk?v=2" → "a.apk".
     */
    public static String getFileNameFromUrl(String url) {
        if (url == null) {
            return null;
        }
        int cut = url.length();
        int q = url.indexOf('?');
        if (q >= 0) {
            cut = q;
        }
        int h = url.indexOf('#');
        if (h >= 0 && h < cut) {
            cut = h;
        }
        return getFileName(url.substring(0, cut));
    }

    /**
     * The extension after the last '.' of the file name, as written (case kept), without the dot;
     * "" when the name has none. "a/b.c/d" → "".
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(dot + 1);
    }

    public static String getSuffix(String fileName) {
        return getExtension(fileName);
    }

    /**
     * The path with the extension of its file name cut off; the folders are kept:
     * "/a/b.c/d.mp4" → "/a/b.c/d".
     */
    public static String removeExtension(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        if (dot <= lastSeparator(path)) {
            return path;
        }
        return path.substring(0, dot);
    }

    public static String getFileNameNoExt(String path) {
        return removeExtension(path);
    }

    /**
     * The file name without folders and extension: "/a/b/c.mp4" → "c".
     */
    public static String getNameWithoutExt(String path) {
        return removeExtension(getFileName(path));
    }

    public static String getShortName(String path) {
        return getNameWithoutExt(path);
    }

    /**
     * Everything before the last separator, without it: "/a/b/c.mp4" → "/a/b"; "" when there is
     * no separator.
     */
    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        int pos = lastSeparator(path);
        return pos < 0 ? "" : path.substring(0, pos);
    }

    /**
     * Puts suffix between the name and its extension: ("A.MP4", "_P1") → "A_P1.MP4".
     */
    public static String insertNameSuffix(String name, String suffix) {
        if (name == null) {
            return null;
        }
        String base = removeExtension(name);
        return base + suffix + name.substring(base.length());
    }

    /**
     * The characters that no file system takes in a name become '_'.
     */
    public static String sanitizeFileName(String name) {
        if (name == null) {
            return null;
        }
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /**
     * A local file name made from a whole URL, so every address has its own file (see
     * StringUtils.getCacheName).
     */
    public static String toCacheName(String url) {
        return StringUtils.getCacheName(url);
    }

    public static String toFileName(String url) {
        return toCacheName(url);
    }

    /**
     * The address part of "address/name": up to and including the last '/'.
     * "http://h/FW.bin" → "http://h/".
     */
    public static String extractUrl(String nameAndUrl) {
        if (nameAndUrl == null) {
            return null;
        }
        return nameAndUrl.substring(0, nameAndUrl.lastIndexOf('/') + 1);
    }

    /**
     * The name part of "address/name": "http://h/FW.bin" → "FW.bin".
     */
    public static String extractFileName(String nameAndUrl) {
        if (nameAndUrl == null) {
            return null;
        }
        return nameAndUrl.substring(nameAndUrl.lastIndexOf('/') + 1);
    }

    // ---------------------------------------------------------------- types

    private static boolean hasExtension(String path, String[] exts) {
        String ext = getExtension(path).toLowerCase(Locale.ENGLISH);
        for (String e : exts) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decided from the extension, in any case.
     */
    public static boolean isVideoFile(String path) {
        return hasExtension(path, VIDEO_EXTS);
    }

    public static boolean isVideo(String path) {
        return isVideoFile(path);
    }

    public static boolean isImageFile(String path) {
        return hasExtension(path, IMAGE_EXTS);
    }

    public static boolean isAudio(String path) {
        return hasExtension(path, AUDIO_EXTS);
    }

    public static boolean isMusicFile(String name) {
        return isAudio(name);
    }

    // ---------------------------------------------------------------- files

    /**
     * True when a file or folder is there; a null or empty path is not.
     */
    public static boolean exists(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    public static boolean isExist(String path) {
        return exists(path);
    }

    public static boolean isFileExist(String path) {
        return exists(path);
    }

    public static boolean isFileExists(String path) {
        return exists(path);
    }

    /**
     * Creates the folder and its parents; true when the folder is there afterwards.
     */
    public static boolean makeDirs(String dirPath) {
        if (dirPath == null || dirPath.isEmpty()) {
            return false;
        }
        File dir = new File(dirPath);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean mkdirs(String dirPath) {
        return makeDirs(dirPath);
    }

    /**
     * Makes the parent folders of a file that is about to be written.
     */
    public static boolean prepareFile(String filePath) {
        File parent = new File(filePath).getParentFile();
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    /**
     * True only when a file was there and has been removed.
     */
    public static boolean deleteFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File f = new File(path);
        return f.exists() && f.delete();
    }

    /**
     * Deletes what the folder holds (sub-folders with their content) and keeps the folder itself.
     * A null filter takes every entry. True when everything taken is gone.
     */
    public static boolean deleteFiles(String dirPath, FilenameFilter filter) {
        if (dirPath == null) {
            return false;
        }
        File[] children = new File(dirPath).listFiles(filter);
        if (children == null) {
            return false;
        }
        boolean ok = true;
        for (File child : children) {
            ok &= deleteRecursively(child);
        }
        return ok;
    }

    private static boolean deleteRecursively(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return f.delete();
    }

    /**
     * Copies src over dest, making dest's folders. False when src is not a file or the copy fails.
     */
    public static boolean copyFile(String srcPath, String destPath) {
        if (srcPath == null || destPath == null) {
            return false;
        }
        File src = new File(srcPath);
        if (!src.isFile()) {
            return false;
        }
        prepareFile(destPath);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(destPath);
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            Logger.error(TAG, e);
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Moves the content of srcDir into destDir (made if missing), merging sub-folders. A file whose
     * name is already taken in destDir stays where it is. srcDir is removed when it ends up empty;
     * a folder moved onto itself is left as it is.
     */
    public static void moveDir(String srcDir, String destDir) {
        File src = new File(srcDir);
        File[] children = src.listFiles();
        if (children == null || src.getAbsoluteFile().equals(new File(destDir).getAbsoluteFile())) {
            return;
        }
        File dest = new File(destDir);
        if (!dest.isDirectory() && !dest.mkdirs()) {
            Logger.warn(TAG, "moveDir: cannot create " + destDir);
            return;
        }
        for (File child : children) {
            File target = new File(dest, child.getName());
            if (child.isDirectory()) {
                moveDir(child.getAbsolutePath(), target.getAbsolutePath());
            } else if (!target.exists()) {
                if (!child.renameTo(target)
                        && copyFile(child.getAbsolutePath(), target.getAbsolutePath())) {
                    child.delete();
                }
            }
        }
        String[] left = src.list();
        if (left != null && left.length == 0) {
            src.delete();
        }
    }

    // ---------------------------------------------------------------- id file

    /**
     * The first line of the file, trimmed; null when the file is missing or unreadable.
     */
    public static String readImeiFile(String path) {
        File f = new File(path);
        if (!f.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(f));
            String line = reader.readLine();
            return line == null ? null : line.trim();
        } catch (IOException e) {
            Logger.error(TAG, e);
            return null;
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    /**
     * Writes the id as the whole content of the file, making its folders.
     */
    public static boolean writeImeiFile(String imei, String path) {
        if (imei == null || path == null) {
            return false;
        }
        prepareFile(path);
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(imei.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            Logger.error(TAG, e);
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
