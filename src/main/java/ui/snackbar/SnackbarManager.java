package ui.snackbar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Tracks the current Snackbar and schedules its timeout.
 */
public class SnackbarManager {
    public static SnackbarManager instance;
    @NonNull
    public final Object lock = new Object();
    @NonNull
    public final Handler handler;
    // The next (pending) Snackbar.
    @Nullable
    public SnackbarRecord next;
    @Nullable
    public SnackbarRecord current;

    public SnackbarManager() {
        // Timeouts run on the main looper. A message with what 0 carries the record as obj, and
        // that record also acts as the token for removeCallbacksAndMessages.
        handler =
                new Handler(Looper.getMainLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(@NonNull Message message) {
                        switch (message.what) {
                            case 0:
                                handleTimeout((SnackbarRecord) message.obj);
                                return true;
                            // Other message codes are left unhandled.
                            default:
                                return false;
                        }
                    }
                });
    }

    public static SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    public final boolean dismiss(
            @NonNull SnackbarRecord record,
            int event) {
        // The callback is held weakly. If it has been collected, nothing is dismissed and false is
        // returned.
        final Callback callback = record.callbackRef.get();
        if (callback != null) {
            // Pending timeouts for this record are dropped before onDismissed, so no queued
            // timeout fires for it afterwards.
            handler.removeCallbacksAndMessages(record);
            callback.onDismissed(event);
            return true;
        }
        return false;
    }

    public void handleTimeout(@NonNull SnackbarRecord record) {
        synchronized (lock) {
            // A timeout for a record that is neither current nor next is stale and is ignored.
            if (current == record || next == record) {
                dismiss(record, 2);
            }
        }
    }

    // Should be called inside the synchronized(lock) block.
    public final boolean isCurrent(Callback callback) {
        // A null callback never matches.
        return current != null && current.isCallback(callback);
    }

    /**
     * Temporarily pauses the timeout of the current Snackbar, if {@code callback} corresponds to that
     * Snackbar. Should be called when the user touches or focuses their attention on the current
     * Snackbar.
     *
     * @see #resumeTimeout(Callback)
     */
    public void pauseTimeout(Callback callback) {
        synchronized (lock) {
            // Only the current, not yet paused Snackbar can be paused.
            if (isCurrent(callback) && !current.paused) {
                current.paused = true;
                // Cancel the pending timeout.
                handler.removeCallbacksAndMessages(current);
            }
        }
    }

    public void resumeTimeout(Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback) && current.paused) {
                current.paused = false;
                // Resuming restarts the full duration, and time that passed before the pause is
                // not credited.
                scheduleTimeout(current);
            }
        }
    }

    public final void scheduleTimeout(@NonNull SnackbarRecord r) {
        int durationMs = r.duration;
        if (durationMs == -2) {
            // -2 means the timeout never fires.
            return;
        }
        // Non-positive durations: -1 is short, anything else long.
        if (durationMs <= 0) {
            // For example, -1 gives 1500 ms, 0 or -3 give 2750 ms, and a positive 4000 stays 4000
            // ms.
            durationMs = durationMs == -1 ? 1500 : 2750;
        }
        // Any earlier timeout for this record is removed first, so at most one is pending per
        // record.
        handler.removeCallbacksAndMessages(r);
        handler.sendMessageDelayed(Message.obtain(handler, 0, r), durationMs);
    }

    /**
     * A record of sth to show/hide.
     */
    public static class SnackbarRecord {
        @NonNull
        public WeakReference<Callback> callbackRef;
        public int duration;
        public boolean paused;

        public boolean isCallback(@Nullable Callback callback) {
            // Compared by identity, and a null callback never matches.
            return callback != null && this.callbackRef.get() == callback;
        }
    }

    /**
     * Callbacks for Snackbars from the SnackbarManager.
     */
    public interface Callback {
        void onDismissed(int event);
    }
}
