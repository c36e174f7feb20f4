package common;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's shared pool of worker threads.
 */
public class DeviceCapabilities {

    private static ThreadPoolExecutor pool;

    /**
     * Sets up the pool: coreSize threads kept, up to maxSize while the queue is full, idle extra
     * threads end after keepAliveSeconds; when all are busy and the queue is full, the caller runs
     * the task itself. A pool already running is resized.
     */
    public static synchronized void setThreadPoolSize(int coreSize, int maxSize, int keepAliveSeconds) {
        if (pool == null || pool.isShutdown()) {
            pool = new ThreadPoolExecutor(coreSize, maxSize, keepAliveSeconds, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(maxSize), new ThreadPoolExecutor.CallerRunsPolicy());
        } else {
            if (maxSize >= pool.getMaximumPoolSize()) {
                pool.setMaximumPoolSize(maxSize);
                pool.setCorePoolSize(coreSize);
            } else {
                pool.setCorePoolSize(coreSize);
                pool.setMaximumPoolSize(maxSize);
            }
            pool.setKeepAliveTime(keepAliveSeconds, TimeUnit.SECONDS);
        }
    }

    /**
     * Runs the task on the pool; before setThreadPoolSize, on a new thread of its own.
     */
    public static void execute(Runnable task) {
        ThreadPoolExecutor p;
        synchronized (DeviceCapabilities.class) {
            p = pool;
        }
        if (p == null) {
            new Thread(task).start();
        } else {
            p.execute(task);
        }
    }
}
