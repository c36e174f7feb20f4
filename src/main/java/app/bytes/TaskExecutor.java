package app.bytes;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One worker thread that runs the tasks handed to it one after another, in the order given, so a
 * stop queued after a start never overtakes it.
 */
public class TaskExecutor {
    private static ExecutorService executor;

    /**
     * Creates the worker once; later calls keep the one already there.
     */
    public static synchronized void init() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "TaskExecutor"));
        }
    }

    /**
     * Queues the task on the worker made by init.
     */
    public static synchronized void execute(Runnable task) {
        executor.execute(task);
    }
}
