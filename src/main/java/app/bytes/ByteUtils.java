/*
 * Static helpers that decode big- and little-endian integers and floating-point values from a byte
 * array at an offset, encode an int as big-endian bytes, sort a buffer into frame-type codes by
 * its leading bytes, and find where bracketed JSON text ends. The methods share no state beyond
 * the public constants, and each byte reader expects enough bytes past the offset.
 */
package app.bytes;

import android.os.Build;

import app.util.StringUtils;

import java.util.regex.Pattern;

public class ByteUtils {
    /**
     * Half a megabyte, 1024 * 512 = 524288 bytes.
     */
    public static final int BUFF_SIZE = 1024 * 512;// 512kb
    /**
     * Lowercase hex characters indexed by a nibble value from 0 to 15, so HEX_DIGITS[0xb] is 'b'.
     */
    public static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
            'b', 'c', 'd', 'e', 'f'
    };
    public static final String ZIP_SUFFIX = ".zip";
    public static int FRAME_TYPE_I = 0xa1a1;
    public static int FRAME_TYPE_P = 0xc2c2;
    public static int FRAME_TYPE_B = 0xb3b3;
    public static int FRAME_TYPE_UNKNOWN = 0;

    public static int readShortBE(byte[] bArr, int i) {
        // The masks drop the sign extension of Java's signed bytes: bytes 0x12, 0x34 give 0x1234,
        // and 0xFF, 0x00 give 0xFF00 rather than a negative value.
        return ((bArr[i] << 8) & 0xff00) | (bArr[i + 1] & 255);
    }

    public static double readDoubleLE4(byte[] bArr, int i) {
        long j = 0;
        for (int i2 = 0; i2 < 4; i2++) {
            // Only four bytes are assembled, least significant first, into the low 32 bits; the
            // upper half of the double's bit pattern stays zero.
            j |= ((long) (bArr[i2 + i] & 255)) << (i2 * 8);
        }
        return Double.longBitsToDouble(j);
    }

    public static float readFloatLE(byte[] bArr, int i) {
        int i3 = ((bArr[i] & 255) << 0) | ((bArr[i + 1] & 255) << 8) | ((bArr[i + 2] & 255) << 16);
        return Float.intBitsToFloat(((bArr[i + 3] & 255) << 24) | i3);
    }

    public static long readUInt32BE(byte[] bArr, int i) {
        // Returned as a long so a set top bit stays positive: bytes FF 00 00 01 give 4278190081.
        return ((bArr[i] << 24) & 0xFF000000L) | 0L | ((bArr[i + 1] << 16) & 16711680) | ((bArr[i + 2] << 8) & 65280) | (bArr[i + 3] & 255);
    }

    public static double readDoubleLE(byte[] bArr, int i) {
        long j = 0;
        for (int i2 = 0; i2 < 8; i2++) {
            j |= ((long) (bArr[i2 + i] & 255)) << (i2 * 8);
        }
        return Double.longBitsToDouble(j);
    }

    public static int detectFrameType(byte[] bArr) {
        int i = FRAME_TYPE_UNKNOWN;
        // At least six bytes are required, though only the first five are inspected; null or
        // shorter input yields FRAME_TYPE_UNKNOWN.
        if (bArr != null && bArr.length > 5) {
            byte[] bArr2 = new byte[5];
            System.arraycopy(bArr, 0, bArr2, 0, bArr2.length);
            // Accepts a 00 00 01 or 00 00 00 01 prefix and tests the byte right after it: 103
            // gives FRAME_TYPE_I, 65 gives FRAME_TYPE_P, and anything else stays unknown.
            if (bArr2[0] == 0 && bArr2[1] == 0) {
                if (bArr2[2] == 1) {
                    if (bArr2[3] == 103) {
                        i = FRAME_TYPE_I;
                    } else if (bArr2[3] == 65) {
                        i = FRAME_TYPE_P;
                    }
                } else if (bArr2[2] == 0 && bArr2[3] == 1) {
                    if (bArr2[4] == 103) {
                        i = FRAME_TYPE_I;
                    } else if (bArr2[4] == 65) {
                        i = FRAME_TYPE_P;
                    }
                }
            }
        }
        return i;
    }

    public static int findJsonEnd(String str) {
        if (StringUtils.isEmpty(str)) {
            return -1;
        }
        int i = 0;
        int i2 = 0;
        // Whether the trimmed text starts with '[' decides which bracket pair is counted; the
        // other pair is ignored.
        boolean startsWith = str.trim().startsWith("[");
        int i3 = 0;
        while (i3 < str.length()) {
            if (startsWith) {
                if (str.charAt(i3) == '[') {
                    i++;
                } else if (str.charAt(i3) == ']') {
                    i2++;
                }
            } else if (str.charAt(i3) == '{') {
                i++;
            } else if (str.charAt(i3) == '}') {
                i2++;
            }
            // Returns the first index where closes equal opens and at least one open was seen:
            // {"a":{}}x opens at 0 and 5 and closes at 6 and 7, so 7 is returned; unbalanced text
            // gives -1.
            if (i2 != i || i <= 0) {
                i3++;
            } else {
                return i3;
            }
        }
        return -1;
    }

    public static boolean isInteger(String str) {
        // Sign and digits are both optional, so an empty string or a lone sign also matches.
        return Pattern.compile("^[-\\+]?[\\d]*$").matcher(str).matches();
    }

    public static int readShortLE(byte[] bArr, int i) {
        return (bArr[i + 0] & 255) | ((bArr[i + 1] & 255) << 8);
    }

    public static int readIntBE(byte[] bArr) {
        return ((bArr[3] & 255) << 0) | ((bArr[2] & 255) << 8) | ((bArr[1] & 255) << 16) | ((bArr[0] & 255) << 24);
    }

    public static int readIntBEAt(byte[] bArr, int i) {
        return ((bArr[i + 3] & 255) << 0) | ((bArr[i + 2] & 255) << 8) | ((bArr[i + 1] & 255) << 16) | ((bArr[i + 0] & 255) << 24);
    }

    public static int readIntLE(byte[] bArr, int i) {
        return (bArr[i + 0] & 255) | ((bArr[i + 1] & 255) << 8) | ((bArr[i + 2] & 255) << 16) | ((bArr[i + 3] & 255) << 24);
    }

    public static byte[] toBytesBE(int i) {
        // Inverse of readIntBE: 0x01020304 becomes {1, 2, 3, 4}.
        return new byte[]{(byte) ((i >> 24) & 255), (byte) ((i >> 16) & 255), (byte) ((i >> 8) & 255), (byte) (i & 255)};
    }

    public static boolean isAndroidROrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
