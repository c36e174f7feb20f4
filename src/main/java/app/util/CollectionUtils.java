/*
 * Null-tolerant helpers for walking collections with small callback interfaces. A null Iterable is
 * treated as empty, so findFirst returns null and forEachItem does nothing.
 */
package app.util;

import androidx.annotation.Nullable;

import java.util.Collection;

public class CollectionUtils {

    @Nullable
    public static <T> T findFirst(@Nullable Iterable<T> items, CollectionUtils.Predicate<T> predicate) {
        if (items == null) {
            return null;
        }

        for (T item : items) {
            if (predicate.invoke(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Calls the consumer once for each item, in order.
     */
    public static <T> void forEachItem(@Nullable Iterable<T> items, CollectionUtils.Consumer<T> consumer) {
        if (items == null) {
            return;
        }

        for (T item : items) {
            consumer.invoke(item);
        }
    }

    /**
     * True for null and for a collection of size zero.
     */
    public static <T> boolean isNullOrEmpty(@Nullable Collection<T> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Single-method callbacks, so callers can pass lambdas.
     */
    public interface Predicate<T> {
        boolean invoke(T item);
    }

    public interface Consumer<T> {
        void invoke(T item);
    }
}
