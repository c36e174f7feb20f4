/*
 * Static float helpers for distances, maxima and linear interpolation.
 */
package geometry;

public final class GeomUtil {

    public static final float DEFAULT_EPSILON = 0.0001f;

    // Largest distance from the point (px, py) to any corner of the rectangle.
    public static float maxSideLength(float px, float py, float left, float top, float right, float bottom) {
        float[] arr = new float[4];
        arr[0] = distance(px, py, left, top);
        arr[1] = distance(px, py, right, top);
        arr[2] = distance(px, py, right, bottom);
        arr[3] = distance(px, py, left, bottom);
        return max4(arr[0], arr[1], arr[2], arr[3]);
    }

    public static float distance(float ax, float ay, float bx, float by) {
        float x = bx - ax;
        float y = by - ay;
        return (float) Math.hypot(x, y);
    }

    /**
     * True when v1 plus v3 is at least v2, e.g. (3, 5, 2) gives 5 >= 5, so true.
     */
    public static boolean reachesLimit(float v1, float v2, float v3) {
        return (v1 + v3) >= v2;
    }

    /**
     * Blends start toward colorSrc by the weight in the third argument: 0 returns start, 1 returns
     * colorSrc, and lerp(10, 20, 0.25) gives 12.5.
     */
    public static float lerp(float start, float colorSrc, float max) {
        return (1.0f - max) * start + (max * colorSrc);
    }

    public static float max4(float a, float b, float c, float d) {
        float max = a;
        // a is kept only if it is strictly greater than all three others. Otherwise b wins if it
        // beats c and d, and else the larger of c and d is taken. For (2, 2, 1, 0) this takes the
        // else path and returns b, which is equal to a.
        if (!(a > b) || !(a > c) || !(a > d)) {
            if (b > c && b > d) {
                max = b;
            } else {
                max = c > d ? c : d;
            }
        }
        return max;
    }
}
