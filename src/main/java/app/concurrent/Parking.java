package app.concurrent;

import java.util.concurrent.locks.LockSupport;

import javax.annotation.CheckForNull;

/**
 * Parks the current thread, capping very long waits at a fixed upper bound.
 */
public final class Parking {

    public static void parkNanos(@CheckForNull Object parkBlocker, long interval) {
        // Intervals above this bound are cut to it. Shorter or negative intervals pass through
        // unchanged.
        interval = Math.min(interval, 2147483647999999999L);
        LockSupport.parkNanos(parkBlocker, interval);
    }

}
