/*
 * Runs one background worker that downloads thumbnails for queued RemoteFile items one at a time
 * and posts an AlbumEBusMsg for each success. Callers add, reorder or remove jobs under a shared
 * ReentrantLock. The worker waits on a single condition both when the queue is empty and when it
 * pauses, and addJob, addJobs and resume signal that condition. Nothing runs until start is
 * called. stop interrupts the waits, and destory also clears the queue and unregisters from
 * EventBus. Pause requests take effect only at the worker's next check, and pauseAndWait polls for
 * that.
 */
package com.dalterex.app.core.modules.album.service.download;

import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.bytes.FileUtils;
import app.bytes.Logger;
import app.bytes.ThreadUtils;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 管理列表图的下载任务
 */
public class DownloadKeeper implements Runnable {

    private static final String TAG = "DownloadKeeper";
    /**
     * Guarded by lock. The worker takes jobs from the front, and duplicates are detected with
     * contains, so RemoteFile equality decides what counts as the same job.
     */
    private LinkedList<RemoteFile> taskList = new LinkedList<RemoteFile>();
    /**
     * Counts jobs added since the queue last ran empty. The worker zeroes it before each wait, and
     * removeJobs and clearJobs lower it, so it only serves as the denominator in progress logs.
     */
    private int totalCount;
    private final Lock lock = new ReentrantLock();
    /**
     * One condition serves both the empty-queue wait and the pause wait, so a single signal from
     * addJob, addJobs or resume wakes whichever wait the worker is in.
     */
    private final Condition notEmptyOrWorkModeErr = lock.newCondition();

    /**
     * run keeps looping only while this still points at the running thread. Once start replaces
     * it, an older thread leaves its loop at the next check.
     */
    protected volatile Thread mThread;

    public volatile boolean isStopped = true;
    private volatile boolean isPausing = false;
    private volatile boolean isPaused = false;
    /**
     * True only while the worker waits on an empty queue; pauseAndWait treats that state as
     * already idle.
     */
    private volatile boolean isBlocked = false; // 是否已经停止干活

    private CameraService cameraService;

    public DownloadKeeper(CameraService cameraService) {
        this.cameraService = cameraService;
        EventBus.getDefault().register(this);
    }

    @Override
    public void run() {
        Logger.d(TAG, "Thumbnailer started");

        int works=0;
        while (!isStopped && mThread == Thread.currentThread()) {
            try {
                RemoteFile task = null;

                lock.lock();

                boolean needExit = false;
                try {
                    // 任务为空时阻塞等待，被唤醒后重新检查
                    while (taskList.size() == 0) {
                        try {
                            // Counting restarts here for the next batch: adding 3 jobs after an
                            // empty wait logs 0/3, 1/3 and 2/3.
                            totalCount = 0;
                            isBlocked = true;
                            notEmptyOrWorkModeErr.await();
                            isBlocked = false;
                        } catch (InterruptedException e) {
                            Logger.d(TAG, "interruption probably requested by stop()");
                            // needExit lets the outer finally release the lock exactly once before
                            // breaking out of run.
                            needExit = true;
                            break;
                        } finally {
                            works = 0;
                        }
                    }
                } finally {
                    if (needExit) {
                        lock.unlock();
                        break;
                    }
                }

                try {
                    // 有暂停请求或相机不在工作模式 2 时，进入暂停并等待唤醒
                    if (isPausing||cameraService.curWorkMode!=2) {
                        // This is a single await. After any signal the worker takes a job without
                        // re-testing these conditions, which are tested again only on the
                        // following pass.
                        isPaused = true;
                        isPausing = false;
                        notEmptyOrWorkModeErr.await();
                    }

                } catch (InterruptedException e) {
                    Logger.d(TAG, "interruption probably requested by stop()");
                    lock.unlock();
                    break;
                }

                if (taskList.size() != 0) { //maybe interrupted when stopping!
                    task = taskList.poll();
                    Logger.d(TAG, String.format("Thumbnailer works %s/%s ", works++, totalCount));
                } else {
                    lock.unlock();
                    continue;
                }

                // The lock is released before the file check and the download, so callers can add
                // or remove jobs while a slow download runs.
                lock.unlock(); //unlock on work

                //检测是否存在，是则跳过下载
                if (FileUtils.isExist(task.getThumbnailLocalPath())) {
                    Logger.d(TAG, "file is exist: true---" + task.getThumbnailLocalPath());
                    // A thumbnail already on disk is skipped with no download, no sleeps and no
                    // success message.
                    continue;
                }
                // Fixed sleeps of 100 ms before and 300 ms after each download space out
                // consecutive requests; skipped files incur neither.
                ThreadUtils.sleep(100L);
                _doTask(task);
                ThreadUtils.sleep(300L);
            } catch (Exception e) {
                // A failing job is logged, and the loop moves to the next job instead of ending
                // the worker.
                Logger.e(TAG, e);
            }
        }//end while
        Logger.d(TAG, "Thumbnailer stopped");
    }//end run

    private void _doTask(RemoteFile task) {
        Logger.d(TAG, "start to download thumb: " + task.getThumbnailLocalPath());

        // The boolean result decides between posting message 197635 carrying the task and only
        // logging the failure.
        boolean isSuccess = cameraService.deviceRouter.downloadFileThumbnail(cameraService.curConnectedDevice, task);
        if (isSuccess) {
            Logger.d(TAG, "download thumb success,notify:" + task.remoteUrl);
            AlbumEBusMsg msg = new AlbumEBusMsg(197635, task);
            EventBus.getDefault().post(msg);
        } else {
            Logger.e(TAG, "download thumb failed:" + task.remoteUrl);

        }

    }


    /**
     * 重置排序
     */
    public void reSortTaskList() {
        lock.lock();
        // Sorting uses RemoteFile's natural ordering, so the lowest-ordered job is downloaded
        // next.
        Collections.sort(taskList);
        lock.unlock();
    }

    public void start() {
        // isStopped is read before it is cleared, so a start after stop always spawns a fresh
        // thread even while the old one finishes a download; that old thread then quits because
        // mThread no longer matches it.
        boolean wasStopped = isStopped;
        isStopped = false;
        // A new thread is created when none exists, the previous one has terminated, or the
        // previous one was stopped. Calling start twice does not create a second worker.
        if (mThread == null || mThread.getState() == Thread.State.TERMINATED || wasStopped) {
            mThread = new Thread(this, TAG);
            mThread.start();
        }
    }

    public void stop() {
        isPausing = false;
        isPaused = false;
        // The interrupt makes either await throw, which is the worker's exit path; isStopped also
        // ends the loop if the thread is between waits.
        isStopped = true;
        isBlocked = false;
        if (mThread != null) {
            mThread.interrupt();
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void workModeChanged(CameraEBusMsg cameraEBusMsg) {
        if (cameraEBusMsg.msgId == 265489) {
            int cameraWorkMode = (int) cameraEBusMsg.param;
        }
    }

    public void addJob(RemoteFile job) {
        // Single jobs go to the back of the queue by default, while addJobs(List) defaults to the
        // front.
        addJob(job, false);
    }

    public void addJobs(List<RemoteFile> jobs) {
        addJobs(jobs, true);
    }

    /**
     * 添加任务
     *
     * @param willWakeLocalAlbumFragment 为 true 时放到队列最前面
     */
    public void addJob(RemoteFile job, boolean willWakeLocalAlbumFragment) {
        lock.lock();
        try {
            // A job already queued is never added or counted twice; with priority it is only moved
            // to the front.
            if (!taskList.contains(job)) {
                if (willWakeLocalAlbumFragment) {
                    taskList.add(0, job);
                } else {
                    taskList.add(job);
                }
                totalCount++;
            } else {
                if (willWakeLocalAlbumFragment) {
                    taskList.remove(job);
                    taskList.add(0, job);
                }
            }
            // The worker is woken only when no pause is active or requested and thumbnails are
            // currently allowed; otherwise the job sits until resume signals.
            if (!isPaused && !isPausing && isAllowdDownThumb()) {
                notEmptyOrWorkModeErr.signal();
            }

        } finally {
            lock.unlock();
        }
        Logger.d(TAG, "Job added: " + job.getThumbnailLocalPath());
    }


    public void addJobs(List<RemoteFile> jobs, boolean willWakeLocalAlbumFragment) {
        lock.lock();
        if (willWakeLocalAlbumFragment) {
            // Reversing and then inserting each job at index 0 keeps the batch's order at the
            // front. For example, [a,b,c] onto [x] becomes [c,b,a], then [a,b,c,x]. The caller's
            // list is reordered in place.
            Collections.reverse(jobs);
        }
        try {
            for (RemoteFile file : jobs) {
                if (!taskList.contains(file)) {
                    if (willWakeLocalAlbumFragment) {
                        taskList.add(0, file);
                    } else {
                        taskList.add(file);
                    }
                    totalCount++;
                }
            }
            if (!isPaused && !isPausing && isAllowdDownThumb()) {
                notEmptyOrWorkModeErr.signal();
            }

        } finally {
            lock.unlock();
        }
        Logger.d(TAG, "Job added: " + jobs.size());
    }

    /**
     * 正在下载文件时，类型为 9 的设备不允许同时下载缩略图
     * @return
     */
    private boolean isAllowdDownThumb() {
        // Returns false in one case only: the album download manager is busy and the connected
        // device has devType 9. With no connected device, thumbnails are allowed. getModule may
        // block here until AlbumService has finished initializing.
        if (!DalterexSDK.getModule(AlbumService.class).cameraDownloadMgr.isInDownloading()) {
            return true;
        }
        if (cameraService.curConnectedDevice != null
                && cameraService.curConnectedDevice.devType == 9) {
             return false;
        }
        return true;
    }

    /**
     * 仅仅清空了任务池
     */
    public void clearJobs() {
        lock.lock();
        try {
            // Clearing neither wakes nor interrupts the worker; a job it already took keeps
            // downloading.
            taskList.clear();
            totalCount = 0;
            Logger.d(TAG, "clear thumb jobs.");
        } finally {
            lock.unlock();
        }
    }
    

    public void removeJobs(List<RemoteFile> jobs) {
        lock.lock();
        try {
            // The early return on an empty queue leaves totalCount untouched.
            if (taskList.isEmpty()) {
                return;
            }
            for (RemoteFile file : jobs) {
                // Each removal that finds the job lowers totalCount by one. Jobs that are not
                // queued, including the one the worker already took, change nothing.
                totalCount = (taskList.remove(file)) ? --totalCount : totalCount;
            }
        } finally {
            lock.unlock();
        }
    }

    public void destory() {
        // Stops the worker first, then empties the queue, then unregisters from EventBus.
        stop();
        clearJobs();
        EventBus.getDefault().unregister(this);
    }

    public void pause() {
        if (!isPaused && !isStopped) {
            // This is only a request. The worker honours it on its next pass with a non-empty
            // queue, so a pause issued mid-download takes effect after that download.
            isPausing = true;
        }
    }

    /**
     * 暂停线程并 等待的当前结束
     */
    public void pauseAndWait() {
        Logger.d(TAG, "pauseAndWait start");
        if (!isPaused && !isStopped) {
            if (isBlocked) {
                // An idle worker on an empty queue is just marked paused. addJob won't wake it
                // while isPaused is set, so resume must signal it.
                isPaused = true;
            } else {
                isPausing = true;
                // 最多等待 5s
                int i = 0;
                // Polls every 100 ms for at most 5000 ms, that is 50 checks, then returns whether
                // or not the worker has paused.
                while (!isBlocked && !isPaused && i < 5000) {
                    ThreadUtils.sleep(100L);
                    i += 100;
                }

            }
            Logger.d(TAG, "pauseAndWait end");
        } else {
            Logger.d(TAG, "no need , pauseAndWait end");
        }

    }

    public void resume() {
        Logger.d(TAG, "resume download thumbs.");
        // Nothing happens while thumbnails aren't allowed, so the worker stays paused until a
        // later call. The signal is sent holding the lock, as Condition requires.
        if ((isPaused || isPausing) && isAllowdDownThumb()) {
            lock.lock();
            isPaused = false;
            isPausing = false;
            notEmptyOrWorkModeErr.signal();
            lock.unlock();
        }
    }

}
