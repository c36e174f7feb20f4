/*
 * Stateless string, number and byte helpers. compareVersions relies on isInteger to choose between
 * numeric and text comparison for each version segment.
 */
package app.util;

import app.bytes.Logger;

public class GeneralUtils {

    /**
     * 1024 * 512 = 524288 bytes.
     */
    public final static int BUFF_SIZE = 1024 * 512;
    public static final String ZIP_SUFFIX = ".zip";

    /**
     * 截取中间字符串，适用中文和英文混合
     */
    public static String truncateMiddle(String str, int maxLen) {

        // Short, empty or null strings, and any maxLen under 10, are returned unchanged.
        if (StringUtils.isEmpty(str) || str.length() <= maxLen || maxLen < 10) {
            return str;
        }

        // With maxLen 12 and a 30-char string, the half is 6: 4 leading chars, "...", and 5
        // trailing chars, 12 in all. An odd maxLen such as 13 also gives 12.
        maxLen = maxLen / 2;
        String newStr = str.substring(0, maxLen - 2) + "..." + str.substring(str.length() - (maxLen - 1), str.length());
        return newStr;
    }

    public static boolean isInteger(String s) {
        if (!StringUtils.isEmpty(s)) {
            try {
                // Values outside the int range, such as "99999999999", fail to parse and count as
                // non-integers.
                Integer.valueOf(s);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public static float convertSpeedUnit(float speedKph, String unit) {
        if (unit.equalsIgnoreCase("MPH")) {
            // Any other unit returns the kph value unchanged. A null unit throws here.
            speedKph = speedKph / 1.609f;
        }
        return speedKph;
    }

    public static long readUInt32(byte[] rawdata, int offset) {
        // Reads four bytes big-endian as unsigned. The first mask is a long, so a high byte of
        // 0xFF does not turn the result negative: FF 00 00 01 gives 4278190081.
        long value1 = ((rawdata[offset + 0] << 24) & 0xFF000000L);
        long value2 = ((rawdata[offset + 1] << 16) & 0x00FF0000);
        long value3 = ((rawdata[offset + 2] << 8) & 0x0000FF00);
        long value4 = (rawdata[offset + 3] & 0x000000FF);
        return value1 | value2 | value3 | value4;
    }

    /**
     * 版本号比较
     *
     * @return 0代表相等，1代表version1大于version2，-1代表version1小于version2
     */
    public static int compareVersions(String version1, String version2) {
        // Compares dot-separated segments one by one. Segments that are both integers compare
        // numerically, so "1.10" beats "1.9", and other segments compare as lowercase text, so
        // "2a" < "2b".
        int result = 0;
        String[] versionStrings1 = version1.split("\\.");
        String[] versionStrings2 = version2.split("\\.");
        try {
            for (int i = 0; i < versionStrings1.length; i++) {
                // If version1 has more segments than version2, indexing version2 throws. The catch
                // then compares the whole strings, so "1.2.1" vs "1.2" gives 1.
                if (GeneralUtils.isInteger(versionStrings1[i]) && GeneralUtils.isInteger(versionStrings2[i])) {
                    int value1 = Integer.parseInt(versionStrings1[i]);
                    int value2 = Integer.parseInt(versionStrings2[i]);
                    if (value1 > value2) {
                        result = 1;
                        break;
                    } else if (value1 < value2) {
                        result = -1;
                        break;
                    }
                } else {
                    int comparison = versionStrings1[i].toLowerCase().compareTo(versionStrings2[i].toLowerCase());
                    if (comparison != 0) {
                        result = comparison > 0 ? 1 : -1;
                        break;
                    }
                }
            }
            // An equal prefix with version1 shorter makes it the smaller, so "1.2" vs "1.2.0"
            // gives -1.
            if (result == 0 && versionStrings1.length < versionStrings2.length) {
                result = -1;
            }
        } catch (Exception e) {
            Logger.error("versionCompare", e);
            try {
                int comparison = version1.compareTo(version2);
                if (comparison != 0) {
                    result = comparison > 0 ? 1 : -1;
                }
            } catch (Exception e1) {
            }
        }
        return result;
    }

}
