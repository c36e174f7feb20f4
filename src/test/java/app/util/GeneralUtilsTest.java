/*
 * Checks GeneralUtils.compareVersions, which returns 1, -1 or 0 and compares dot-separated parts
 * as numbers.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeneralUtilsTest {

    // UpdateService.isLower offers an update when the current version compares below the new one.
    @Test
    public void versionsCompareByNumericParts() {
        // 10 is above 9 numerically, though "1.10" sorts below "1.9" as text; an extra trailing
        // part 1 ranks higher.
        assertEquals(1, GeneralUtils.compareVersions("1.10", "1.9"));
        assertEquals(-1, GeneralUtils.compareVersions("1.9", "1.10"));
        assertEquals(0, GeneralUtils.compareVersions("2.0.3", "2.0.3"));
        assertEquals(1, GeneralUtils.compareVersions("1.0.1", "1.0"));
        assertEquals(-1, GeneralUtils.compareVersions("1.0", "1.0.1"));
    }
}
