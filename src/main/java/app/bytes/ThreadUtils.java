package app.bytes;

public class ThreadUtils {

    /**
     * Sleeps the calling thread. An interrupt only ends the wait early; it is not passed on, so a
     * polling loop around this call keeps its own exit checks.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // the wait just ends early
        }
    }

    /**
     * Like sleep, for a wait computed from elapsed time: zero or less returns at once.
     */
    public static void sleepQuietly(long millis) {
        if (millis <= 0) {
            return;
        }
        sleep(millis);
    }
}
