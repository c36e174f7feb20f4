/*
 * Runs a subclass's runInBackground on a thread pool and hands the result to onResult through a
 * Handler, which is the main-thread Handler unless another is given. execute gives the task a new
 * id, builds a TaskWorker for it, registers the task under its tag, calls onStart on the caller's
 * thread and submits the worker. The worker is a small state machine that runs twice: first on the
 * pool to compute the result, then, after posting itself, on the handler's thread to deliver it.
 * Each run compares the worker's id with the task's current id, so only the latest execute call
 * delivers a result. A static tag map, locked on itself, holds tasks from registration until their
 * result is delivered.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.bytes.Logger;

public abstract class BackgroundTask<Params, Result> {
	/**
	 * Built lazily by getDefaultExecutor with double-checked locking; volatile lets other threads
	 * see the finished pool without taking the lock.
	 */
	public static volatile ThreadPoolExecutor sharedExecutor = null;
	/**
	 * Maps a tag to the set of tasks under it; every read or write locks on this map.
	 */
	public static final HashMap<String, HashSet<BackgroundTask>> tagMap = new HashMap<>();
	public static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static ThreadPoolExecutor getDefaultExecutor() {
		if (sharedExecutor == null) {
			synchronized (BackgroundTask.class) {
				if (sharedExecutor == null) {
					// The core size is processors + 1 and the maximum is 2 × processors + 1, so
					// with 4 processors that gives 5 and 9. Threads above the core count start
					// only once the 128-slot queue is full, and they stop after 1 second idle.
					int processorCount = Runtime.getRuntime().availableProcessors();
					BlockingQueue<Runnable> pool = new LinkedBlockingQueue<Runnable>(128);
					ThreadFactory factory = new ThreadFactory() {
						private final AtomicInteger counter = new AtomicInteger(1);

						@Override
						public Thread newThread(Runnable r) {
							return new Thread(r, "VItemTask #" + counter.getAndIncrement());
						}
					};
					ThreadPoolExecutor created = new ThreadPoolExecutor(processorCount + 1,
							2 * processorCount + 1, 1, TimeUnit.SECONDS, pool, factory);
					// When the queue is full and every thread is busy, the oldest queued job is
					// dropped silently, and that task's onResult never runs.
					created.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
					sharedExecutor = created;
				}
			}
		}
		return sharedExecutor;
	}


	public static void addToTag(String tag, BackgroundTask task) {
		if (tag == null || task == null)
			return;
		synchronized (tagMap) {
			HashSet<BackgroundTask> list = tagMap.get(tag);
			if (list == null) {
				list = new HashSet<>();
				tagMap.put(tag, list);
			}
			list.add(task);
		}
	}

	/**
	 * Drops a task that has delivered its result; a tag with no task left goes too.
	 */
	public static void removeFromTag(String tag, BackgroundTask task) {
		if (tag == null || task == null)
			return;
		synchronized (tagMap) {
			HashSet<BackgroundTask> list = tagMap.get(tag);
			if (list != null && list.remove(task) && list.isEmpty()) {
				tagMap.remove(tag);
			}
		}
	}

	public String tag;
	public ThreadPoolExecutor executor;
	public Handler handler;
	public final AtomicInteger idCounter = new AtomicInteger(1);
	/**
	 * idCounter belongs to this instance, so one task's ids run 1, 2, 3 and so on across its
	 * execute calls.
	 */
	public int taskId = idCounter.getAndIncrement();
	public TaskWorker worker;
	public Result result;
	public Params params;

	public BackgroundTask(String tag) {
		this(null, null, tag);
	}

	public BackgroundTask(ThreadPoolExecutor executor, Handler hlr, String tag) {
		this.executor = executor;
		this.handler = hlr;
		this.tag = tag;
		if (this.executor == null) {
			this.executor = getDefaultExecutor();
		}
		if (handler == null) {
			handler = mainHandler;
		}
		// The set ignores duplicates, so registering again in execute does no harm.
		addToTag(tag, this);
	}

	public void resetTaskId() {
		this.taskId = idCounter.getAndIncrement();
	}

	public void execute(Params param) {
		// Bumping the id first makes any worker already queued or posted see a mismatch and
		// return. For example, two quick execute calls give ids 2 and 3, and only the worker with
		// 3 delivers.
		resetTaskId();
		this.params = param;
		this.result = null;
		this.worker = new TaskWorker(taskId, param);
		addToTag(tag, this);
		onStart(params);
		worker.schedule();
	}

	/**
	 * notice：this method is executed in the calling thread before the task is submitted,any time consuming task must be avoided.
	 *
	 * @param params input param
	 */
	public void onStart(Params params) {

	}

	/**
	 * this method called in given thread pool
	 *
	 * @param param input param
	 * @return process result
	 */
	public abstract Result runInBackground(Params param);

	/**
	 * this method called in the given handler's thread
	 *
	 * @param result the process result,might be null
	 */
	public abstract void onResult(Result result);

	public class TaskWorker implements Runnable {
		private static final int STATE_IDLE = 0;
		private static final int STATE_RUNNING = 1;
		private static final int STATE_DONE = 2;
		private static final int STATE_PASSED_TO_UI = 3;
		private static final int STATE_FINISHED = 4;

		public int taskId;
		public Params input;
		public Result output;
		/**
		 * The starting state is FINISHED, so run does nothing until schedule sets IDLE.
		 */
		public int state = STATE_FINISHED;

		public TaskWorker(int taskId, Params input) {
			this.taskId = taskId;
			this.input = input;
		}

		public final void schedule() {
			state = STATE_IDLE;
			executor.submit(worker);
		}

		@Override
		public void run() {
			// This is checked on the pool run and again on the handler run, so a re-execute made
			// between the two still stops the stale onResult.
			if (taskId != BackgroundTask.this.taskId) {
				//只执行最后一个任务
				return;
			}
			switch (state) {
				case STATE_IDLE: {
					state = STATE_RUNNING;
					try {
						output = result = BackgroundTask.this.runInBackground(input);
					} catch (RuntimeException e) {
						Logger.error("BackgroundTask", e);
						output = result = null;
					}
					state = STATE_DONE;
					//继续
					run();
					break;
				}
				case STATE_DONE: {
					state = STATE_PASSED_TO_UI;
					handler.post(this);
					break;
				}
				case STATE_PASSED_TO_UI: {
					// The task leaves the tag map before onResult runs.
					removeFromTag(tag, BackgroundTask.this);
					BackgroundTask.this.onResult(output);
					state = STATE_FINISHED;
					break;
				}
				case STATE_FINISHED: {
					break;
				}
			}
		}
	}
}
