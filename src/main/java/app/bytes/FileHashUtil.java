/*
 * Computes MD5 digests of a file's bytes or of a text's UTF-8 bytes, and renders them with toHex
 * as 32 lower-case hex characters. Any failure is logged and gives null.
 */
package app.bytes;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex text.
 */
public class FileHashUtil {

    private static final String TAG = "FileHashUtil";

    /**
     * MD5 of the file's bytes; null when the file is missing or cannot be read.
     */
    public static String md5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // The file is read in 64 KiB blocks, so memory use stays the same whatever the file's
            // size.
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            Logger.error(TAG, e);
            return null;
        } finally {
            // The stream is closed whether the digest succeeded or failed.
            IoUtils.closeQuietly(in);
        }
    }

    public static String getFileMd5(File file) {
        return md5(file);
    }

    /**
     * MD5 of the text's UTF-8 bytes, e.g. "" → "d41d8cd98f00b204e9800998ecf8427e".
     */
    public static String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null text throws NullPointerException, which the catch below turns into null.
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Logger.error(TAG, e);
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The high nibble is written first. The mask undoes sign extension: byte 0xA5 is -91,
            // >> 4 gives -6, and & 0x0f gives 10.
            out[2 * i] = ByteUtils.HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            out[2 * i + 1] = ByteUtils.HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
