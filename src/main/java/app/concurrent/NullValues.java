/*
 * Returns null typed as whatever T the caller needs, so no cast is required.
 */
package app.concurrent;

public final class NullValues {

    public static <T> T nullValue() {
        return null;
    }

}
