/*
 * Exercises UrlUtils' card-size rounding, file rename and download against a JUnit temporary
 * folder and, for HTTP, a loopback server started inside the download test and stopped after each
 * test. Files are created through write, which makes any missing parent folders, and are read back
 * as UTF-8 text.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {
    /**
     * Binary gigabyte, 2^30 bytes, the unit roundCapacity rounds to.
     */
    private static final long GB = 1024L * 1024 * 1024;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    // The SD card size shown for a camera is the nominal size of the card.
    @Test
    public void cardCapacityRoundsUpToPowerOfTwoGigabytes() {
        // 29,700,000,000 bytes is about 27.7 GB, so it rounds up to the next power of two, 32 GB;
        // an exact power stays as it is.
        assertEquals(32 * GB, UrlUtils.roundCapacity(29_700_000_000L));
        assertEquals(64 * GB, UrlUtils.roundCapacity(64 * GB));
        // 300,000,000 bytes, under 1 GB, still rounds up to 1 GB, while 0 stays 0.
        assertEquals(GB, UrlUtils.roundCapacity(300_000_000L));
        assertEquals(0, UrlUtils.roundCapacity(0));
    }

    // DownloadHandler moves a finished temp file onto the download path.
    @Test
    public void renameReplacesAnExistingTarget() throws Exception {
        File from = write("part.tmp", "new");
        File to = write("a.mp4", "old");

        assertTrue(UrlUtils.renameFile(from.getPath(), to.getPath()));
        assertFalse(from.exists());
        assertEquals("new", read(to));
        // The source is gone after the first rename, so a second attempt returns false.
        assertFalse(UrlUtils.renameFile(from.getPath(), to.getPath()));
    }

    // Thumbnails are fetched over HTTP; other sources are local files that are copied.
    @Test
    public void downloadFetchesHttpOrCopiesLocalAndLeavesNothingOnFailure() throws Exception {
        byte[] thumb = "jpeg bytes".getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/thumb.jpg", exchange -> {
            exchange.sendResponseHeaders(200, thumb.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(thumb);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        // The thumbs folder does not exist yet; download creates it.
        File fetched = new File(tmp.getRoot(), "thumbs/a.jpg");
        assertTrue(UrlUtils.download(base + "/thumb.jpg", fetched.getPath()));
        assertArrayEquals(thumb, Files.readAllBytes(fetched.toPath()));

        File missing = write("thumbs/b.jpg", "stale");
        // No context serves /none.jpg, so the server answers 404; download returns false and
        // deletes the stale file already at the target.
        assertFalse(UrlUtils.download(base + "/none.jpg", missing.getPath()));
        assertFalse(missing.exists());

        File copy = new File(tmp.getRoot(), "copy/a.jpg");
        // A plain file path as the source is copied rather than fetched.
        assertTrue(UrlUtils.download(fetched.getPath(), copy.getPath()));
        assertArrayEquals(thumb, Files.readAllBytes(copy.toPath()));
    }

    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
