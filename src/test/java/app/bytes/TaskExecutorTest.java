/*
 * Queues three tasks on TaskExecutor, with init before each, and records the order and the threads
 * they ran on. The first task sleeps, so a later one would overtake it if tasks ran in parallel.
 */
package app.bytes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// The live player queues start/stop/destroy here, calling init before each; a stop must not
// overtake a start that is still running.
public class TaskExecutorTest {

    @Test
    public void tasksRunOneAfterAnotherInTheOrderGiven() throws Exception {
        List<String> order = Collections.synchronizedList(new ArrayList<>());
        Set<Thread> threads = ConcurrentHashMap.newKeySet();
        CountDownLatch done = new CountDownLatch(3);

        TaskExecutor.init();
        TaskExecutor.execute(() -> {
            threads.add(Thread.currentThread());
            try {
                // The 200 ms pause gives the stop and destroy tasks time to finish first if they
                // were not held back.
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }
            order.add("start");
            done.countDown();
        });
        // Calling init again while the first task still sleeps must not drop or bypass it.
        TaskExecutor.init();
        TaskExecutor.execute(() -> {
            threads.add(Thread.currentThread());
            order.add("stop");
            done.countDown();
        });
        TaskExecutor.init();
        TaskExecutor.execute(() -> {
            threads.add(Thread.currentThread());
            order.add("destroy");
            done.countDown();
        });

        // Waits at most five seconds for all three tasks to count down.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("start", "stop", "destroy"), order);
        // All three tasks share a single worker thread, and it is not the test's own thread, so
        // execute does not run tasks inline.
        assertEquals(1, threads.size());
        assertNotSame(Thread.currentThread(), threads.iterator().next());
    }
}
