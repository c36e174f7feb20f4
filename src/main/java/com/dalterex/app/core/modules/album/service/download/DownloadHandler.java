/*
 * Performs one file download at a time for CameraDownloadMgr's worker: downLoadFile deletes any
 * old destination file, asks the CameraService's device router to fetch the image or video, and
 * reports whether it succeeded. Progress arrives through innerListener, whose callbacks update
 * curDownloadFile's size and status and forward each event to the listener set shared with the
 * manager. On finish the file is validated, a video may get a GPS track and a router conversion,
 * and the file is renamed to its download path and recorded by the local resource service.
 * curDownloadFile and both flags are reset at the start of each download and read by the callbacks
 * and by interruptCurFile.
 */
package com.dalterex.app.core.modules.album.service.download;

import download.DownloadListener;

import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.listener.FileDonwloadListener;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.service.CameraService;

import device.DeviceCapabilities;

import app.util.UrlUtils;
import util.MediaUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

import app.bytes.ByteUtils;
import app.bytes.Logger;

import app.error.ClientException;
import app.error.CodedException;

public class DownloadHandler {
    private static String TAG = "DownloadHandler";
    public CameraService cameraService;
    /**
     * The file being downloaded; it stays set after the download ends and is read by every
     * innerListener callback.
     */
    public RemoteFile curDownloadFile;
    /**
     * Reported through innerListener.isInterrupt; set by interruptCurFile and cleared at the start
     * of the next download.
     */
    private boolean isInterruptOnce = false ; // 是否中断下载
    /**
     * Only onFinish sets this true, so downLoadFile reports success only if onFinish ran before
     * the router call returned.
     */
    private boolean isDownSuccess = false;
    private Set<FileDonwloadListener> fileDonwloadListeners;

    public DownloadHandler(CameraService cameraService, Set<FileDonwloadListener> fileDonwloadListeners){
        this.cameraService = cameraService;
        this.fileDonwloadListeners = fileDonwloadListeners;
    }

    /**
     * Needs the file to exist and to be larger than 2048 bytes; a file of exactly 2048 bytes is
     * invalid.
     */
    private boolean isFileValid(String file){
        File tempFile = new File(file);
        return (tempFile.exists()) && (tempFile.length() > 2048l);
    }

    /**
     * Returns false for a mediaType other than 1 or 2, since no router call is made for it.
     */
    public boolean downLoadFile(RemoteFile downRemoteFile) throws ClientException{
        this.curDownloadFile = downRemoteFile;
        this.isInterruptOnce = false;
        this.isDownSuccess = false;
        // delete old file
        File toDelFile = new File(curDownloadFile.getDownloadDestPath());
        if (toDelFile.exists()){
            boolean ret = toDelFile.delete();
            String dnePath = toDelFile.getAbsolutePath();
            Logger.verbose(TAG,"isDeleteSuccess "+ret+" "+dnePath);
            // On Android R or later, an old file that cannot be deleted is passed to onFinish as
            // the result, so it is validated and recorded instead of being fetched again; no
            // router call is made.
            if (ret == false && ByteUtils.isAndroidROrLater() == true) {
                this.innerListener.onFinish(dnePath);
                return this.isDownSuccess;
            }
        }
        if (downRemoteFile.mediaType == 2){
            this._downloadVideo(downRemoteFile);
        }else if (downRemoteFile.mediaType == 1){
            this._downloadImage(downRemoteFile);
        }
        return this.isDownSuccess;
    }

    /**
     * The flag is set even when no router exists, so isInterrupt already answers true before the
     * router is told.
     */
    public void interruptCurFile(){
        this.isInterruptOnce = true;
        AbsDeviceRouter deviceRouter = this.cameraService.deviceRouter;
        if (deviceRouter != null){
            deviceRouter.interruptDownload(this.cameraService.curConnectedDevice, this.curDownloadFile, this.innerListener);
        }
    }

    /**
     * Images and videos use separate router calls with the same listener; a ClientException passes
     * up to the manager's worker loop.
     */
    private void _downloadImage(RemoteFile downRemoteFile) throws ClientException{
        this.cameraService.deviceRouter.downloadImage(this.cameraService.curConnectedDevice, downRemoteFile, this.innerListener);
    }

    private void _downloadVideo(RemoteFile downRemoteFile) throws ClientException{
        this.cameraService.deviceRouter.downloadVideo(this.cameraService.curConnectedDevice, downRemoteFile, this.innerListener);
    }

    /**
     * One listener reused for every file; its callbacks act on whatever curDownloadFile is at the
     * moment they run.
     */
    private DownloadListener innerListener = new DownloadListener(){
        @Override
        public void onStart(long fileSize) {
            Logger.debug(TAG, "download start :"+ curDownloadFile.getDownloadDestPath());
            curDownloadFile.fileSize = fileSize;
            curDownloadFile.downStatus = 2;

            if (fileDonwloadListeners.size() > 0) {
                Iterator<FileDonwloadListener> iterator = fileDonwloadListeners.iterator();
                while (iterator.hasNext()) {
                    FileDonwloadListener listener = iterator.next();
                    listener.onStart(curDownloadFile, fileSize);
                }
            }
        }

        @Override
        public void onDownError(CodedException e, String file) {
            // Deletes the partial file and sets the file's status to 5 before notifying the
            // listeners.
            Logger.debug(TAG, "download err :"+e.getMessage());
            curDownloadFile.downStatus = 5;
            UrlUtils.deleteFile(file);
            if (fileDonwloadListeners.size() > 0) {
                Iterator<FileDonwloadListener> iterator = fileDonwloadListeners.iterator();
                while (iterator.hasNext()) {
                    FileDonwloadListener listener = iterator.next();
                    listener.onDownError(curDownloadFile, e);
                }
            }
        }

        @Override
        public void onDownloadPercent(float percent) {
            // Turns the reported fraction into a size, e.g. fileSize 8000 and percent 0.25 give
            // 2000, then reuses onDownloadSize.
            long downloadSize = (long)(curDownloadFile.fileSize * percent);
            this.onDownloadSize(downloadSize);
        }

        @Override
        public void onDownloadSize(long downedSize) {
            // Stores the size and status 2 on curDownloadFile on every progress tick, then
            // forwards it to each listener.
            curDownloadFile.downedSize = downedSize;
            //更新下载状态
            curDownloadFile.downStatus = 2;
            if (fileDonwloadListeners.size() > 0) {
                Iterator<FileDonwloadListener> iterator = fileDonwloadListeners.iterator();
                while (iterator.hasNext()) {
                    FileDonwloadListener listener = iterator.next();
                    listener.onDownloadSize(curDownloadFile, downedSize);
                }
            }
        }

        @Override
        public void onFinish(String file) {
            // An invalid file goes through onDownError, which deletes it, so isDownSuccess stays
            // false.
            if (!isFileValid(file)){
                this.onDownError(new CodedException("the file is invalid! file :"+file), file);
                return;
            }
            Logger.debug(TAG, "new download file path: "+file);
            boolean isCpThumbSuccess = curDownloadFile.copyThumbToLocalFile();
            if(isCpThumbSuccess){
                Logger.debug(TAG, "copy remote file thumb to local path: "+curDownloadFile.getThumbnailLocalPath());
            }
            // 如果是gps设备且没有轨迹, 解析视频中的gps数据
            boolean isNewGenFile = false;
            // Only videos get GPS parsing and conversion; on a GPS-track device with no existing
            // VTrack, the track is parsed from the downloaded file first.
            if (curDownloadFile.mediaType == 2){
                if (DeviceCapabilities.isGpsTrackDevice(cameraService.curConnectedDevice)){
                    VTrack vTrack = new VTrack(curDownloadFile.downloadPath);
                    if (!vTrack.exist()){
                        long videoDuration = MediaUtils.getDuration(file);
                        // The media duration is divided by 1000 with integer division, e.g. 65400
                        // becomes 65; a result of 0 or less falls back to the RemoteVideo's
                        // duration, a cast that holds only if mediaType 2 files are RemoteVideo.
                        videoDuration = (videoDuration/1000);
                        videoDuration = videoDuration>0L?videoDuration:(int)((RemoteVideo)curDownloadFile).duration;
                        new GpsDataPhraseHandler().phraseLocalVideoFile(cameraService.curConnectedDevice, file, vTrack, (int)videoDuration);
                    }
                }
                // A true result means the router produced a new file, so the downloaded file is
                // not renamed below.
                isNewGenFile = cameraService.deviceRouter.convertDownloadVideo(cameraService.curConnectedDevice, file, curDownloadFile);
            }
            // 如果没有生成新文件, 重命名下载文件
            if (isNewGenFile == false && !file.equalsIgnoreCase(curDownloadFile.downloadPath)){
                boolean renameSuccess = UrlUtils.renameFile(file, curDownloadFile.downloadPath);
                Logger.debug(TAG, "renameSuccess = "+renameSuccess+" toPath="+curDownloadFile.downloadPath);
            }
            // 生成本地文件记录
            LocalResService localResService = ((AlbumService) DalterexSDK.getModule("module_album")).localResService;
            VBaseFile localFile;
            // A conversion that already attached a localFile keeps it; otherwise a new record is
            // created, and a null record leaves curDownloadFile.localFile unchanged.
            if (isNewGenFile && curDownloadFile.localFile != null){
                // 转换生成的新文件已有本地文件记录
                localFile = curDownloadFile.localFile;
            }else{
                localFile = localResService.newFileDownload(curDownloadFile);
            }
            if (localFile != null){
                curDownloadFile.localFile = localFile;
                localFile.getMediaType();
            }
            // Success and status 4 are set only after the file is moved and recorded, and before
            // the listeners are told.
            isDownSuccess = true;
            curDownloadFile.downStatus = 4;

            if (fileDonwloadListeners.size() > 0) {
                Iterator<FileDonwloadListener> iterator = fileDonwloadListeners.iterator();
                while (iterator.hasNext()) {
                    FileDonwloadListener listener = iterator.next();
                    listener.onFinish(curDownloadFile);
                }
            }
        }

        @Override
        public void onStopped(String reason, String file) {
            Logger.debug(TAG, "download stop :"+reason);
            // A stop removes the partial file and sets status 3, leaving isDownSuccess false.
            curDownloadFile.downStatus = 3;
            UrlUtils.deleteFile(file);
            if (fileDonwloadListeners.size() > 0) {
                Iterator<FileDonwloadListener> iterator = fileDonwloadListeners.iterator();
                while (iterator.hasNext()) {
                    FileDonwloadListener listener = iterator.next();
                    listener.onStopped(curDownloadFile);
                }
            }
        }

        @Override
        public boolean isInterrupt() {
            return isInterruptOnce;
        }
    };

    /**
     * Compares with equals, so a different instance equal to the current file also matches.
     */
    public boolean isCurDownFile(RemoteFile downloadFile){
        return (curDownloadFile != null) && (curDownloadFile.equals(downloadFile));
    }
}
