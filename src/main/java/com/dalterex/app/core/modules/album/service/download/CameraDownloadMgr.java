/*
 * Queues remote camera files for download and drains the queues on a background worker thread, one
 * file at a time, through a DownloadHandler. Callers and EventBus messages add files with
 * downloadFile or downloadFilePrior, and each add may start a worker via startDownload. The
 * worker's _doDownload loop takes from priorList first, then imageList, then videoList, hands each
 * file to the handler and posts an AlbumEBusMsg when it succeeds. downStatus moves through INIT,
 * DOWNING, STOPPING, STOPPED and FINISHED, and the queues and the status changes are guarded by
 * fileListUpdateLock. The listener set is passed by reference to the handler, so registrations
 * here reach its progress callbacks.
 */
package com.dalterex.app.core.modules.album.service.download;

import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.listener.FileDonwloadListener;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import app.detect.SocUtils;

import app.bytes.ThreadUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import app.bytes.Logger;
import app.bytes.NamedThread;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraDownloadMgr
{
    private final static String TAG = "CameraDownloadMgr";

    /**
     * Worker lifecycle values held in downStatus: INIT before any worker, DOWNING while one runs
     * or should run, STOPPING after a stop request until the worker ends, then STOPPED if files
     * remain queued or FINISHED if all queues are empty.
     */
    private static final int STATUS_INIT = 1;
    private static final int STATUS_DOWNING = 2;
    private static final int STATUS_STOPPING = 3;
    private static final int STATUS_STOPPED = 4;
    private static final int STATUS_FINISHED = 5;

    public int devId = -1;
    protected DownloadHandler handler; // cur downloadFile handler
    public CameraService cameraService;
    /**
     * Volatile because the worker thread reads it in its loop without the lock while other threads
     * change it under the lock.
     */
    protected volatile int downStatus = STATUS_INIT;
    /**
     * Three queues served in strict order; priorList entries are inserted at the head, image and
     * video entries are appended.
     */
    private List<RemoteFile> priorList = new LinkedList<>();
    private List<RemoteFile> imageList = new LinkedList<>();
    private List<RemoteFile> videoList = new LinkedList<>();
    /**
     * The same Set instance is handed to the DownloadHandler, so clearing it in _cleanData also
     * removes the handler's listeners.
     */
    private Set<FileDonwloadListener> fileDonwloadListeners = new HashSet<>();
    // 保证文件列表在更新时的线程安全
    private Object fileListUpdateLock = new Object();

    /**
     * Registers on the default EventBus, so onDestroy must be called to unregister; a null service
     * throws before registration happens.
     */
    public CameraDownloadMgr(CameraService cameraService) {
        super();
        this.cameraService = cameraService;
        if (this.cameraService == null){
            throw new IllegalStateException("inject cameraService can't be null!");
        }
        EventBus.getDefault().register(this);
        this.handler = new DownloadHandler(cameraService, fileDonwloadListeners);
    }

    /**
     * Empties all three queues under the lock, then drops every registered listener outside it;
     * the file currently being downloaded is not touched.
     */
    private void _cleanData(){
        synchronized (this.fileListUpdateLock){
            imageList.clear();
            videoList.clear();
            priorList.clear();
        }
        this.fileDonwloadListeners.clear();
    }

    /**
     * Worker loop, run only on the download thread: each pass waits 500 ms, takes one file by
     * priority, skips files already downloaded and downloads the rest synchronously, so the next
     * file is chosen only after the current call returns. It exits when the status leaves DOWNING
     * or all queues are empty at the top of a pass.
     */
    private void _doDownload(){
        RemoteFile download = null;
        RemoteResService remoteResService = ((AlbumService) DalterexSDK.getModule("module_album")).remoteResService;
        while (_isNeedContinueDownload()){
            Device curDevice = this.cameraService.curConnectedDevice;
            // For a connected device of devType 9 the remote resource keeper is paused before
            // every file; onEnd resumes it once the queues are empty.
            if (curDevice != null && curDevice.devType == 9){
                remoteResService.downloadKeeper.pauseAndWait();
            }
            ThreadUtils.sleep(500);
            synchronized (this.fileListUpdateLock){
                if (!priorList.isEmpty()){
                    download = priorList.remove(0);
                } else if (!imageList.isEmpty()){
                    download = imageList.remove(0);
                } else if (!videoList.isEmpty()){
                    download = videoList.remove(0);
                } else {
                    download = null;
                    // Reached only if the queues emptied after the loop check; continue re-tests
                    // the loop condition, which then ends the loop.
                    continue;
                }
            }
            if (download == null) continue;
            // Files already downloaded are dropped from the queue without a callback or message.
            if (download.isDownloaded()) continue;
            // Any throwable, including a ClientException from the router, is logged here so one
            // failing file does not end the worker.
            try{
                boolean isOk = this.handler.downLoadFile(download);
                if (!isOk) {
                    Logger.error(TAG, "file donwload failed:" + download.remoteUrl);
                } else{
                    EventBus.getDefault().post(new AlbumEBusMsg(197634, download));
                }
            }catch (Throwable e){
                Logger.error(TAG, e);
            }
        }
    }

    public void cancelDownloadFiles(List<RemoteFile> downloads){
        for (RemoteFile download : downloads){
            this.cancelDownloadFile(download);
        }
    }

    /**
     * Interrupts the transfer first if this file is the handler's current one, then removes it
     * from priorList if present, otherwise from the queue matching its mediaType; a file in no
     * queue is ignored.
     */
    public void cancelDownloadFile(RemoteFile download) {
        Logger.debug(TAG, "cancelDownloadFile:"+download.remoteUrl);
        // 如果当前正在下载, 停止当前下载
        if (handler.isCurDownFile(download)){
            handler.interruptCurFile();
        }
        synchronized (this.fileListUpdateLock){
            if (!priorList.remove(download)){
                int mediaType = download.mediaType;
                if (mediaType == 2) videoList.remove(download);
                else if (mediaType == 1) imageList.remove(download);
            }
        }
    }

    /**
     * Marks the file as queued, enqueues it, and starts a worker unless the status is already
     * DOWNING. Priority files go to the front, so among several prior files the last one added is
     * taken first; a mediaType other than 1 or 2 is marked but not queued.
     */
    private void _downloadFile(RemoteFile remoteFile, boolean isPrior){
        Logger.debug(TAG, "downloadFile file:"+remoteFile.remoteUrl + ", is prior:" + isPrior);
        // 设置下载状态为准备下载
        remoteFile.downStatus = 1;
        // 设置下载优先级
        boolean needStart;
        synchronized (this.fileListUpdateLock){
            if (isPrior) priorList.add(0, remoteFile);
            else{
                int mediaType = remoteFile.mediaType;
                if (mediaType == 2) videoList.add(remoteFile);
                else if (mediaType == 1) imageList.add(remoteFile);
            }
            needStart = (downStatus != STATUS_DOWNING);
        }
        // A worker is started only when curWorkMode is 2; otherwise the file waits in its queue
        // until startDownload is called.
        if (needStart && this.cameraService.curWorkMode == 2){
            // 开始下载
            this.startDownload(0L);
        }
    }

    public void downloadFile(List<RemoteFile> downloads){
        this.downloadFile(downloads, false);
    }

    public void downloadFile(List<RemoteFile> downloads, boolean isPrior){
        this.downloadFile(downloads, isPrior, false);
    }

    /**
     * Sorts the caller's list in place by RemoteFile's natural order, then queues each item. With
     * isPrior, a sorted [A, B, C] ends up in priorList as [C, B, A] in forward order and as [A, B,
     * C] with isInverOrder, since each item is pushed to the front; without isPrior, forward order
     * appends A, B, C.
     */
    public void downloadFile(List<RemoteFile> downloads, boolean isPrior, boolean isInverOrder){
        Collections.sort(downloads);
        Logger.debug(TAG, "downloadFile size:"+downloads.size());
        if (isInverOrder){
            for (int i = downloads.size() - 1; i >= 0; i--){
                _downloadFile(downloads.get(i), isPrior);
            }
        }else{
            for (RemoteFile remoteFile : downloads){
                _downloadFile(remoteFile, isPrior);
            }
        }
    }

    public void downloadFilePrior(RemoteFile remoteFile){
        this._downloadFile(remoteFile, true);
    }

    /**
     * Both the method monitor and fileListUpdateLock are held for the status check, so two callers
     * cannot both start a worker. From STOPPING it only flips the status back; otherwise it spawns
     * a thread that sleeps for delay and runs the loop only if still DOWNING.
     */
    public synchronized void startDownload(long delay){
        synchronized (this.fileListUpdateLock){
            if (downStatus == STATUS_DOWNING) return;
            boolean isStopping = (downStatus == STATUS_STOPPING);
            downStatus = STATUS_DOWNING;
            // A worker still stopping sees STATUS_DOWNING again and keeps serving the queues.
            if (isStopping) return;
        }
        NamedThread downloadThread = new NamedThread(devId+"_download_thread") {
            @Override
            public void vrun() {
                ThreadUtils.sleep(delay);
                if(downStatus == STATUS_DOWNING){
                    _doDownload();
                }
            }

            // Runs when the worker thread ends, also when a stop during the delay skipped the
            // loop. Example: stopDownload with two files left gives STOPPED and no restart, while
            // a file queued after the loop saw empty queues gives STOPPED and then a fresh worker.
            @Override
            public void onEnd() {
                boolean isFinished;
                boolean isRestart;
                synchronized (fileListUpdateLock){
                    isFinished = (priorList.isEmpty()) && (videoList.isEmpty()) && (imageList.isEmpty());
                    // Items queued after the loop ended, while still STATUS_DOWNING, get a new worker.
                    isRestart = !isFinished && (downStatus == STATUS_DOWNING);
                    downStatus = isFinished ? STATUS_FINISHED : STATUS_STOPPED;
                }
                // The keeper is resumed only after a finished round, matching the pause in
                // _doDownload; a stopped round does not resume it here.
                if (isFinished){
                    Device curDevice = cameraService.curConnectedDevice;
                    if (curDevice != null && curDevice.devType == 9){
                        ((AlbumService) DalterexSDK.getModule("module_album")).remoteResService.downloadKeeper.resume();
                    }
                    Logger.info(TAG, "one round download is finish,status:STATUS_FINISHED");
                }else{
                    Logger.info(TAG, "download is end,status: STATUS_STOPPED");
                    if (isRestart){
                        CameraDownloadMgr.this.startDownload(0L);
                    }
                }
            }
        };
        downloadThread.start();
        return;
    }

    /**
     * Read without the lock; the loop body still rechecks the queues under the lock before taking
     * a file.
     */
    private boolean _isNeedContinueDownload(){
        return (downStatus == STATUS_DOWNING) && (!priorList.isEmpty() || !videoList.isEmpty() || !imageList.isEmpty());
    }

    /**
     * Only requests a stop: DOWNING becomes STOPPING and the worker exits after its current file
     * returns; other states are left as they are.
     */
    public void stopDownload(){
        synchronized (this.fileListUpdateLock){
            if (downStatus == STATUS_DOWNING){
                downStatus = STATUS_STOPPING;
            }
        }
        Logger.debug(TAG, "stopDownload.");
    }

    /**
     * True in the states set before any worker starts or by a worker's onEnd.
     */
    private boolean _isInUnDownloadStatus(){
        return (downStatus == STATUS_INIT) || (downStatus == STATUS_STOPPED) || (downStatus == STATUS_FINISHED);
    }

    /**
     * STOPPING still counts, since the worker may still be inside a file download.
     */
    public boolean isInDownloading(){
        return (downStatus == STATUS_DOWNING) || (downStatus == STATUS_STOPPING);
    }

    /**
     * Requests a stop and polls every 200 ms until onEnd sets STOPPED or FINISHED, giving up after
     * 5000 ms, at most 25 polls; it returns at once unless the status is DOWNING. The method
     * monitor keeps startDownload blocked meanwhile.
     */
    public synchronized void stopDownloadAndWait(){
        Logger.debug(TAG, "stopDownloadAndWait start");
        if (downStatus != STATUS_DOWNING){
            Logger.debug(TAG, "stopDownloadAndWait end");
            return;
        }
        stopDownload();
        int timeOut = 5 * 1000;
        int interval = 200;
        int count = 0;
        while (count < timeOut){
            if (_isInUnDownloadStatus()) break;
            ThreadUtils.sleep(interval);
            count += interval;
        }
        Logger.debug(TAG, "stopDownloadAndWait end");
    }

    public void registerFileDonwloadListener (FileDonwloadListener listener) {
        this.fileDonwloadListeners.add(listener);
    }

    public void unRegisterFileDonwloadListener (FileDonwloadListener listener) {
        this.fileDonwloadListeners.remove(listener);
    }

    /**
     * Message 263426 stops the worker and clears the queues and listeners; the file in progress is
     * not interrupted.
     */
    @Subscribe
    public void onCameraMsg(CameraEBusMsg msg) {
        switch (msg.msgId) {
            case 263426:
                this.stopDownload();
                this._cleanData();
                break;
        }
    }

    /**
     * Delivered on an EventBus background thread, so queuing here never runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAlbumMsgReceive(AlbumEBusMsg msg){
        switch (msg.msgId){
            // Queues the event files not yet downloaded, at normal priority, only when SocUtils
            // reports the connected device as supported.
            case 197893:
                if (SocUtils.isConnectedDeviceSupported()){
                    AlbumService albumService = (AlbumService)(DalterexSDK.getModule("module_album"));
                    List<RemoteFile> unDownloadEventFiles = albumService.remoteResService.getUnDownloadEventFileList();
                    if (unDownloadEventFiles.size() > 0){
                        downloadFile(unDownloadEventFiles);
                    }
                }
                break;
            case 198144:
                // msg.param is cast to RemoteImage and queued at the head of priorList, so it is
                // taken before any other queued file.
                RemoteImage remoteImage = (RemoteImage)(msg.param);
                Logger.debug(TAG, "NEW file ----"+remoteImage.remoteUrl);
                downloadFilePrior(remoteImage);
                break;
            default:
                break;
        }
    }

    /**
     * Unregisters first so no further messages can queue files, then stops the worker and clears
     * the queues.
     */
    public void onDestroy(){
        EventBus.getDefault().unregister(this);
        this.stopDownload();
        this._cleanData();
    }
}
