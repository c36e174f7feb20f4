/*
 * Computes the last value an int progression from start by step reaches without passing end, using
 * a modulo kept in 0..y−1; e.g. start 1, end 9, step 3 gives 9 − floorMod(0 − 1, 3) = 9 − 2 = 7. A
 * zero step throws.
 */
package app.util.math;

public final class ProgressionUtilKt {
    public static final int getProgressionLast(int start, int end, int step) {
        if(step > 0) {
            if(start < end) {
                end -= modDifference(end, start, step);
            }
        }
        else if(step < 0) {
            if(start > end) {
                end += modDifference(start, end, -step);
            }
        }
        else {
            throw new IllegalArgumentException("Step is zero.");
        }

        return end;
    }

    public static final int modDifference(int a, int b, int c) {
        return floorMod(floorMod(a, c) - floorMod(b, c), c);
    }

    public static final int floorMod(int x, int y) {
        int remainder = x % y;
        if(remainder < 0) {
            remainder += y;
        }

        return remainder;
    }
}
