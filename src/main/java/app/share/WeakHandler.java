package app.share;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * Handler that holds its target weakly and remembers every message code it
 * has seen, so that all of them can be removed at once.
 */
public abstract class WeakHandler<T> extends Handler {
    public WeakReference<T> target;
    /**
     * Holds every code ever sent or dispatched and is never emptied.
     */
    public HashSet<Integer> pendingWhats = new HashSet<>();

    public WeakHandler(T target) {
        this.target = new WeakReference<>(target);
    }

    public void clearPendingMessages() {
        // Code 0 is removed even if it was never recorded.
        removeMessages(0);
        synchronized (pendingWhats) {
            for (int what : pendingWhats) {
                removeMessages(what);
            }
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Codes are recorded on dispatch as well as on send.
        synchronized (pendingWhats) {
            pendingWhats.add(msg.what);
        }
        super.dispatchMessage(msg);
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        synchronized (pendingWhats) {
            pendingWhats.add(msg.what);
        }
        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    /**
     * Returns null once the target has been garbage-collected, so callers must check.
     */
    public T getTarget() {
        return target.get();
    }
}
