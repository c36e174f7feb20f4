package async;

import app.task.BackgroundTask;

/**
 * Runs work off the main thread on the pool the jobs share, optionally followed by a step on the
 * main thread.
 */
public class BackgroundExecutor {

    public static void execute(Runnable task) {
        BackgroundTask.getDefaultExecutor().execute(task);
    }

    /**
     * onMainThread is posted to the main thread once task has returned.
     */
    public static void execute(Runnable task, Runnable onMainThread) {
        BackgroundTask.getDefaultExecutor().execute(() -> {
            task.run();
            BackgroundTask.mainHandler.post(onMainThread);
        });
    }
}
