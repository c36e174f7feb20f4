/*
 * Checks FileHashUtil.md5 on a tiny file with a fixed expected digest and on a large file against
 * the JDK's own MD5. It also checks that a path with nothing to hash gives null, not a digest.
 */
package app.bytes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

// The app installs a downloaded APK only when this digest matches the server's (ignoring case).
public class FileHashUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void md5CoversEveryByteOfTheFile() throws Exception {
        File small = tmp.newFile("abc");
        Files.write(small.toPath(), "abc".getBytes("US-ASCII"));
        // The MD5 of the three bytes "abc", written as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileHashUtil.md5(small));

        byte[] big = new byte[200_000];
        for (int i = 0; i < big.length; i++) {
            // Each byte wraps modulo 256, e.g. i = 9 gives 279, stored as 23, so the content is
            // not a repeating run of one value.
            big[i] = (byte) (i * 31);
        }
        File apk = tmp.newFile("app.apk");
        Files.write(apk.toPath(), big);
        // BigInteger with signum 1 reads the digest as positive and drops leading zero bytes;
        // %032x pads the hex back to 32 digits.
        String expected = String.format("%032x",
                new BigInteger(1, MessageDigest.getInstance("MD5").digest(big)));
        assertEquals(expected, FileHashUtil.md5(apk));
    }

    @Test
    public void missingFileHasNoDigest() throws Exception {
        assertNull(FileHashUtil.md5(new File(tmp.getRoot(), "none.apk")));
        // A directory, like a missing file, has no digest.
        assertNull(FileHashUtil.md5(tmp.getRoot()));
    }
}
