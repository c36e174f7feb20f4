/*
 * Future with an addListener method that takes a Runnable and the Executor to run it on.
 */
package app.concurrent;

import com.google.errorprone.annotations.DoNotMock;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

@DoNotMock("Use the methods in Futures (like immediateFuture) or SettableFuture")
public interface ListenerFuture<V> extends Future<V> {
    void addListener(Runnable runnable, Executor executor);
}
