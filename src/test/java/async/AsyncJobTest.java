/*
 * Checks AsyncJob's threading contract under Robolectric: onPreExecute runs inside execute itself,
 * doInBackground runs on another thread, and onPostExecute runs on the main looper thread. The
 * main looper runs posted work only when the test idles it, so each test polls through
 * idleMainUntil. The second test uses three latches to hold the first run's background work until
 * a second execute has delivered, then checks that the earlier result never arrives. The third
 * checks that BackgroundTask.tagMap no longer holds a job's name once it has delivered.
 */
package async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.task.BackgroundTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AsyncJobTest {

    // Screens do device and file work in doInBackground and touch their views in onPostExecute.
    @Test
    public void backgroundPartRunsOffTheMainThreadAndTheResultComesBackOnIt() throws Exception {
        Thread main = Looper.getMainLooper().getThread();
        // Synchronized because the background thread adds steps while the test thread reads them.
        List<String> steps = Collections.synchronizedList(new ArrayList<>());
        // AtomicReference makes the thread written on the worker visible to the test thread.
        AtomicReference<Thread> backgroundThread = new AtomicReference<>();
        AtomicReference<Thread> resultThread = new AtomicReference<>();

        // The constructor argument becomes doInBackground's param, because execute() is called
        // with no argument and the trace expects "background 7".
        new AsyncJob<Integer, String>(7) {
            @Override
            public void onPreExecute() {
                steps.add("pre");
            }

            @Override
            public String doInBackground(Integer param) {
                backgroundThread.set(Thread.currentThread());
                steps.add("background " + param);
                return "result " + param;
            }

            @Override
            public void onPostExecute(String result) {
                resultThread.set(Thread.currentThread());
                steps.add(result);
            }
        }.execute();

        // Read before any idling, so "pre" being first shows that onPreExecute ran synchronously
        // inside execute.
        assertEquals("pre", steps.get(0));
        // onPostExecute is posted to the main looper, so resultThread stays null until the loop
        // idles it.
        idleMainUntil(() -> resultThread.get() != null);
        assertEquals(Arrays.asList("pre", "background 7", "result 7"), steps);
        assertNotSame(main, backgroundThread.get());
        assertSame(main, resultThread.get());
    }

    // A job executed again (e.g. a recycled list row) delivers only the newest result.
    @Test
    public void executingAgainDropsTheEarlierResult() throws Exception {
        // oldStarted makes sure "old" is inside doInBackground before the second execute, release
        // holds it there, and oldReturned confirms that it has returned.
        CountDownLatch oldStarted = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch oldReturned = new CountDownLatch(1);
        List<String> delivered = Collections.synchronizedList(new ArrayList<>());
        AsyncJob<String, String> job = new AsyncJob<String, String>() {
            @Override
            public String doInBackground(String param) {
                if (param.equals("old")) {
                    oldStarted.countDown();
                    try {
                        // The wait is bounded, so the worker cannot hang the test if release is
                        // never counted down.
                        release.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                    }
                    oldReturned.countDown();
                }
                return param;
            }

            @Override
            public void onPostExecute(String result) {
                delivered.add(result);
            }
        };

        job.execute("old");
        assertTrue(oldStarted.await(5, TimeUnit.SECONDS));
        job.execute("new");
        // "new" is delivered while "old" is still blocked, so the newer run finishes first.
        idleMainUntil(() -> !delivered.isEmpty());
        release.countDown();
        assertTrue(oldReturned.await(5, TimeUnit.SECONDS));
        // Gives the released "old" run time to post its result, so the idle below would run that
        // result if it had not been dropped.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one delivery, and it is the newest, even though "old" returned its value
        // afterwards.
        assertEquals(Collections.singletonList("new"), delivered);
    }

    // Screens name their jobs (e.g. "retry_toPlayLive"); a finished job is not kept by its name.
    @Test
    public void aNamedJobIsDroppedOnceItDelivers() throws Exception {
        List<String> delivered = Collections.synchronizedList(new ArrayList<>());
        new AsyncJob<Object, String>("named_job") {
            @Override
            public String doInBackground(Object param) {
                return "done";
            }

            @Override
            public void onPostExecute(String result) {
                delivered.add(result);
            }
        }.execute();
        idleMainUntil(() -> !delivered.isEmpty());
        // tagMap is keyed by the name passed to the constructor; the entry is gone once
        // onPostExecute has run.
        assertFalse(BackgroundTask.tagMap.containsKey("named_job"));
    }

    /**
     * Sleeps 10 ms and then idles the main looper each round, for up to 5 s; on timeout it returns
     * silently and leaves the failure to the caller's assertions.
     */
    private static void idleMainUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
