/*
 * Future completed by outside code: complete and completeExceptionally are public overrides that
 * delegate to BaseFuture.Completable, and callers may ignore their boolean results. create is a
 * plain factory.
 */
package app.concurrent;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

public final class SettableValueFuture<V> extends BaseFuture.Completable<V> {

    public static <V> SettableValueFuture<V> create() {
        return new SettableValueFuture<>();
    }

    @CanIgnoreReturnValue
    @Override
    public boolean complete(V value) {
        return super.complete(value);
    }

    @CanIgnoreReturnValue
    @Override
    public boolean completeExceptionally(Throwable throwable) {
        return super.completeExceptionally(throwable);
    }
}
