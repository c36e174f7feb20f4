/*
 * Checks the StringUtils helpers behind version checks, cache file names, file size labels and
 * Wi-Fi name matching, each on fixed inputs.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    // WebActivity shows the intro screen when the stored version is not the current one.
    @Test
    public void onlyTheSameVersionIsCurrent() {
        assertTrue(StringUtils.isCurrentVersion("1.2.10", "1.2.10"));
        assertFalse(StringUtils.isCurrentVersion("1.2.9", "1.2.10"));
        // A prefix match in either direction is not current; only exact equality is.
        assertFalse(StringUtils.isCurrentVersion("1.2", "1.2.1"));
        assertFalse(StringUtils.isCurrentVersion("1.2.1", "1.2"));
        assertFalse(StringUtils.isCurrentVersion("", "1.2"));
        // A null stored version returns false instead of throwing.
        assertFalse(StringUtils.isCurrentVersion(null, "1.2"));
    }

    // Players and menu loaders look up a fetched file under this name in the cache folder.
    @Test
    public void cacheNameIsPerAddressAndKeepsThePathExtension() {
        String a = StringUtils.getCacheName("http://127.0.0.1/DCIM/MOVIE/a.MP4?size=1");
        // The two addresses differ only in their query, so the query feeds the name, while the
        // extension comes from the path.
        String b = StringUtils.getCacheName("http://127.0.0.1/DCIM/MOVIE/a.MP4?size=2");

        assertTrue(a, a.matches("[0-9a-f]{32}\\.MP4"));
        assertNotEquals(a, b);
        // With no extension on the last path segment, the name is the bare 32-digit hex string, so
        // the dot in v1.2 is ignored.
        assertTrue(StringUtils.getCacheName("http://127.0.0.1/v1.2/live")
                .matches("[0-9a-f]{32}"));
    }

    @Test
    public void fileSizeStepsBy1024UpToGigabytes() {
        assertEquals("1023 B", StringUtils.formatFileSize(1023));
        assertEquals("1.50 KB", StringUtils.formatFileSize(1536));
        assertEquals("5.00 MB", StringUtils.formatFileSize(5L * 1024 * 1024));
        // 3 << 40 bytes shows as 3072 GB because GB is the largest unit; likewise 1536 bytes above
        // gives 1536/1024 = 1.50 KB.
        assertEquals("3072.00 GB", StringUtils.formatFileSize(3L << 40));
    }

    // Camera detection compares the phone's Wi-Fi name with the camera's.
    @Test
    public void wifiNameLosesItsQuotesAndTheHiddenNamePlaceholder() {
        assertEquals("Cam_01", StringUtils.cleanSsid("\"Cam_01\""));
        assertEquals("Cam_01", StringUtils.cleanSsid("Cam_01"));
        assertEquals("", StringUtils.cleanSsid("<unknown ssid>"));
        assertEquals("", StringUtils.cleanSsid(null));
        // A lone quote is returned as is, not trimmed to empty.
        assertEquals("\"", StringUtils.trimQuotes("\""));
    }
}
