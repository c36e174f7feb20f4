/*
 * Keeps in-memory lists of the files on the connected camera (playback, event, warn and park) and
 * keeps them in step with full refreshes, single-list refreshes, paged loading, deletions and
 * new-file notices. On each refresh, cached RemoteFile objects take the place of newly fetched
 * ones that share a remoteUrl. Files whose saved local copy exists are linked to the matching
 * local database entry. Files without thumbnails are handed to the DownloadKeeper from a
 * background thread. Changes to the lists are made under remoteListUpdateLocker, getters hand back
 * copies, and each change is announced by an AlbumEBusMsg post on the default EventBus. init must
 * run before initDelay, and most other methods rely on the cameraService and downloadKeeper that
 * initDelay sets.
 */
package com.dalterex.app.core.modules.album.service;

import android.content.Context;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.listener.FileDonwloadListener;
import com.dalterex.app.core.modules.album.listener.OnFileDeletedListener;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.service.download.DownloadKeeper;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import app.camera.mstar.MStarUtils;

import app.core.AppCore;

import device.DeviceCapability;

import app.mode.OemUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.detect.SocUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.bytes.Logger;
import app.bytes.NamedThread;
import app.bytes.ThreadUtils;

/**
 * 远程文件服务类,处理远程设备内文件相关的请求和需求.
 */
public class RemoteResService extends AbsService{

    /**
     * List-type codes passed to remoteFileListChanged(List,int), to the device router's paging
     * calls and in list-changed messages. RECYCLE_FILE, PHOTO_FILE, WARN_FILE and PARK_FILE select
     * playbackFileList, eventFileList, warnFileList and parkFileList respectively; ALL_FILE is
     * posted after a refresh of all four lists.
     */
    public static final int RECYCLE_FILE            = 0;        //远程设备录影文件夹内容
    public static final int PHOTO_FILE         = 1;   //远程设备抓拍文件夹内容
    public static final int WARN_FILE                       = 2;        //远程设备报警文件夹内容
    public static final int PARK_FILE                    = 3;
    public static final int ALL_FILE     = 4;
    public static final int RACE_FILE                    = 5;
    public static final int AUDIO_FILE                      = 6;

    /**
     * Set in initDelay; every method that touches the device reads it, so none of them may run
     * before initDelay.
     */
    private CameraService cameraService;
    /**
     * A full or single-list refresh replaces these public lists with new list objects, so a
     * reference read from them earlier can go stale; the getters return copies taken under
     * remoteListUpdateLocker instead.
     */
    public List<RemoteFile> eventFileList;
    public List<RemoteFile> parkFileList;
    public List<RemoteFile> warnFileList;
    private List<RemoteFile> playbackFileList;
    private AlbumService albumService;
    /**
     * Guards both the contents of the four cached lists and the swapping of them for new list
     * objects.
     */
    private final Object remoteListUpdateLocker = new Object();
    /**
     * Thumbnail job queue, created and started in initDelay and destroyed in onDestroy.
     */
    public DownloadKeeper downloadKeeper;
    /**
     * Time in milliseconds of the last device list fetch, used to throttle
     * refreshCameraFileListAndChangModeToPlayback.
     */
    private long lastUpdateListTime = 0L;
    public List<RemoteFile> tmpDownFileList = new ArrayList<RemoteFile>();
    /**
     * Held for the whole of refreshCameraFileListAndChangModeToPlayback, so the throttle check and
     * the timestamp update happen as one step.
     */
    private Object refreshFileLock = new Object();
    public RemoteFile tmpFile;

    /**
     * albumService supplies cameraDownloadMgr and the local database lists in localResService that
     * the refresh and paging methods link against.
     */
    public RemoteResService(Context context, AlbumService albumService){
        super(context);
        this.albumService = albumService;
    }

    @Override
    public void init() {
        // The lists are created before registering with EventBus, so onCameraMsg never runs
        // against null lists.
        playbackFileList = new ArrayList<RemoteFile>();
        eventFileList = new ArrayList<RemoteFile>();
        warnFileList = new ArrayList<RemoteFile>();
        parkFileList = new ArrayList<RemoteFile>();
        EventBus.getDefault().register(this);
    }

    @Override
    public void initDelay() {
        // Fails with IllegalStateException when the CameraService module is absent; downloadKeeper
        // is then never created.
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        this.cameraService = cameraService;
        if(cameraService == null){
            throw new IllegalStateException("inject cameraService can't be null!");
        }
        downloadKeeper = new DownloadKeeper(cameraService);
        downloadKeeper.start();
    }

    /**
     * Reacts to two message ids, and ignores every other id. The first id only empties the four
     * lists. The second id also drops every queued downloadKeeper job. Before that, in the
     * mufuvideo app mode and when the message carries a device, it sets that device's
     * recordInfo.uiHistoryStatus to 1.
     */
    @Subscribe
    public void onCameraMsg(CameraEBusMsg<com.dalterex.app.core.modules.camera.model.Device> msg){
        int msgId = msg.msgId;
        if(msgId == 263426){
            synchronized (remoteListUpdateLocker){
                playbackFileList.clear();
                eventFileList.clear();
                warnFileList.clear();
                parkFileList.clear();
            }
        }
        else if(msgId == 263169){
            if(msg.param != null){
                if(OemUtils.isAppMode(AppMode.mufuvideo)){
                    msg.param.recordInfo.uiHistoryStatus = 1;
                }
            }
            synchronized (remoteListUpdateLocker){
                playbackFileList.clear();
                eventFileList.clear();
                warnFileList.clear();
                parkFileList.clear();
                downloadKeeper.clearJobs();
            }
        }
    }

    /**
     * Queues a thumbnail job first, then caches the file in the first list whose makeType test
     * passes, checked in the order event, warn, recycle, park. A file matching none of them is
     * still queued and announced but is not cached.
     */
    public void newRemoteFile(RemoteFile remoteFile){
        Logger.w(TAG, "new remote file path: "+remoteFile.name);
        downloadKeeper.addJob(remoteFile);
        synchronized (remoteListUpdateLocker){
            if(VBaseFile.isEventFile(remoteFile.makeType)){
                eventFileList.add(remoteFile);
            }
            else if(VBaseFile.isWarnFile(remoteFile.makeType)){
                warnFileList.add(remoteFile);
            }else if(VBaseFile.isRecycleFile(remoteFile.makeType)){
                playbackFileList.add(remoteFile);
            }else if(VBaseFile.isParkFile(remoteFile.makeType)){
                parkFileList.add(remoteFile);
            }
        }
        EventBus.getDefault().post(new AlbumEBusMsg(197895, remoteFile));
    }

    /**
     * Adds fl[index] to delList when its name matches delFile's up to the character before the
     * last dot. For example, "A0001F.MP4" has its last dot at index 6, so point is 5 and both
     * names are cut to five characters, and "A0001R.MP4" matches it. A name with no dot gives
     * point -2, and a source name shorter than point also makes substring throw; either exception
     * is logged, and the createTime comparison below is tried instead. A file already in delList
     * is never added twice. The raw List cast lets an element of type T go into a List<R>.
     */
    private <T extends RemoteFile, R extends RemoteFile> void judgeAndAddDelFile(List<T> fl, List<R> delList, RemoteFile delFile, int index){
        RemoteFile srcFile = fl.get(index);
        if(srcFile != null){
            try {
                int point = delFile.name.lastIndexOf(".")-1;
                String delName = delFile.name.substring(0, point);
                String srcName = srcFile.name.substring(0, point);
                if(delName.equals(srcName)){
                    if(!delList.contains(srcFile))
                        ((List) delList).add(srcFile);
                    return;
                }
            } catch (Exception e) {
                Logger.logException(TAG,e);
            }
            if( srcFile .createTime == delFile.createTime){
                if(!delList.contains(srcFile)){
                    ((List) delList).add(srcFile);
                }
            }
        }
    }

    //双摄设备: 相邻的同名或同时间文件一起删除
    public <T extends RemoteFile, R extends RemoteFile> void dealDoubleCamDelFile(List<T> fl, List<R> delList){
        // Runs only for a double-camera device whose devApiType is 2. For each selected file it
        // checks the file just before and the file just after it in fl with judgeAndAddDelFile.
        // The loop iterates a copy, so neighbours added to delList are not themselves expanded and
        // no ConcurrentModificationException arises. A selected file absent from fl gives index
        // -1, so only fl[0] is compared.
        Device device = cameraService.curConnectedDevice;
        if(device != null && device.isDoubleCam() && device.devApiType == 2){
            List<R> cpList = new ArrayList<R>(delList.size());
            cpList.addAll(delList);
            for (R df : cpList){
                int index = fl.indexOf(df);
                int preNewIndex = index-1;
                if(preNewIndex >= 0){
                    judgeAndAddDelFile(fl, delList, df, preNewIndex);
                }
                int nextNewIndex = index+1;
                if(nextNewIndex <= fl.size()-1){
                    judgeAndAddDelFile(fl, delList, df, nextNewIndex);
                }
            }
            cpList.clear();
        }
    }

    /**
     * Returns false and does nothing when no device is connected. A null or empty list returns
     * true. Otherwise each file is deleted on the device one at a time, and the result is false if
     * any single item failed, whether or not a listener is given.
     */
    public boolean deleteFile(List<RemoteFile> fileItems, boolean deleteLocal, OnFileDeletedListener fileDeletedListener){
        if(!cameraService.isCurDevConnected()){
            return false;
        }
        boolean ret = true;
        if(fileItems != null && !fileItems.isEmpty()){
            boolean delSuccess;
            AbsDeviceRouter deviceRouter = cameraService.deviceRouter;
            for (RemoteFile fi : fileItems) {
                delSuccess = deviceRouter.deleteRemoteFile(cameraService.curConnectedDevice, fi);
                // Because of the short-circuit below, the local copy is deleted only after the
                // remote delete succeeded; a remote failure leaves the local file in place.
                if(deleteLocal && fi.localFile != null && fi.localFile.isDownloaded()){
                    if(!delSuccess || !fi.localFile.delete()){
                        delSuccess = false;
                    }
                }
                ret = ret && delSuccess;
                if (fileDeletedListener != null) {
                    if(delSuccess){
                        fileDeletedListener.deleteSuccessed(fi);
                    }
                    else{
                        fileDeletedListener.deleteFailed(fi);
                        ret = false;
                    }
                }
            }
            // Every item passed in is dropped from the cache and the job queue here, including
            // items whose deletion failed.
            synchronized (remoteListUpdateLocker){
                playbackFileList.removeAll(fileItems);
                eventFileList.removeAll(fileItems);
                warnFileList.removeAll(fileItems);
                parkFileList.removeAll(fileItems);
            }
            downloadKeeper.removeJobs(fileItems);
            EventBus.getDefault().post(new AlbumEBusMsg(198915, fileItems));
        }
        return ret;
    }

    /**
     * Wraps the single file in a one-element list so it follows the same path and sends the same
     * message as a batch delete.
     */
    public boolean deleteFile(RemoteFile fileItem, boolean deleteLocal, OnFileDeletedListener fileDeletedListener){
        List<RemoteFile> list = new ArrayList<RemoteFile>(1);
        list.add(fileItem);
        return deleteFile(list, deleteLocal, fileDeletedListener);
    }

    /**
     * The listener is registered just before downloadFilePrior and unregistered as soon as that
     * call returns.
     */
    public void downloadFile(final RemoteFile fileItem, final FileDonwloadListener fileDonwloadListener){
        albumService.cameraDownloadMgr.registerFileDonwloadListener(fileDonwloadListener);
        albumService.cameraDownloadMgr.downloadFilePrior(fileItem);
        albumService.cameraDownloadMgr.unRegisterFileDonwloadListener(fileDonwloadListener);
    }

    /**
     * Queues the thumbnail with the second argument set to true, unlike downloadThumbnails, which
     * passes the list without that flag.
     */
    public void downloadThumbnailsPrior(RemoteFile fileItem){
        Logger.w(TAG, "downloadKeeper prior:" + fileItem.remoteUrl);
        downloadKeeper.addJob(fileItem, true);
    }

    public void downloadThumbnails(List<RemoteFile> fileItems){
        downloadKeeper.addJobs(fileItems);
    }


    /**
     * Full refresh of all four lists. The parameters warnFileList and parkFileList shadow the
     * fields, so inside this method the bare names mean the new lists and this. means the cache.
     * The argument lists are modified in place and end up as the new cache. When the cached
     * playback list is empty and the new one is not, its first file is published early: it is
     * cached, queued, announced with ALL_FILE, and then there is a 50 ms pause before the full
     * merge.
     */
    public void remoteFileListChanged(List<RemoteFile> eventVideos, List<RemoteFile> playbackVideos, List<RemoteFile> warnFileList, List<RemoteFile> parkFileList){
        if(this.playbackFileList.isEmpty() && !playbackVideos.isEmpty()){
            synchronized (remoteListUpdateLocker){
                this.playbackFileList.add(playbackVideos.get(0));
            }
            // Reads the list outside the lock right after adding the file, so the index 0 it uses
            // is the file just cached.
            downloadKeeper.addJob(this.playbackFileList.get(0));
            EventBus.getDefault().post(new AlbumEBusMsg(197893, ALL_FILE));
            ThreadUtils.sleep(50L);
        }
        RemoteFile tmpFile;
        //用缓存中的对象替换新列表中 remoteUrl 相同的文件,保留其状态
        synchronized (remoteListUpdateLocker){

            // Each cached file is looked up by remoteUrl in the new list and put back at the
            // match's index. For example, new [a', b'] with cached [b], where b and b' share a
            // URL, becomes [a', b]. The match in playbackVideos is cast to RemoteVideo, so that
            // list must hold RemoteVideo objects.
            RemoteVideo video;
            RemoteFile found;
            for (RemoteFile rl : this.playbackFileList){
                video   = null;
                int index = 0;
                for (int i = 0; i < playbackVideos.size(); i++) {
                    tmpFile = playbackVideos.get(i);
                    if(tmpFile.remoteUrl.equals(rl.remoteUrl)){
                        video = (RemoteVideo) tmpFile;
                        index = i;
                        break;
                    }
                }
                if(video != null){
                    playbackVideos.remove(video);
                    playbackVideos.add(index, rl);
                }
            }
            for (RemoteFile rl : this.eventFileList){
                found   = null;
                int index = 0;
                for (int i = 0; i < eventVideos.size(); i++) {
                    tmpFile = eventVideos.get(i);
                    if(tmpFile.remoteUrl.equals(rl.remoteUrl)){
                        found = tmpFile;
                        index = i;
                        break;
                    }
                }
                if(found != null){
                    eventVideos.remove(found);
                    eventVideos.add(index, rl);
                }
            }

            for (RemoteFile rl : this.warnFileList){
                found   = null;
                int index = 0;
                for (int i = 0; i < warnFileList.size(); i++) {
                    tmpFile = warnFileList.get(i);
                    if(tmpFile.remoteUrl.equals(rl.remoteUrl)){
                        found = tmpFile;
                        index = i;
                        break;
                    }
                }
                if(found != null){
                    warnFileList.remove(found);
                    warnFileList.add(index, rl);
                }
            }

            for (RemoteFile rl : this.parkFileList){
                found   = null;
                int index = 0;
                for (int i = 0; i < parkFileList.size(); i++) {
                    tmpFile = parkFileList.get(i);
                    if(tmpFile.remoteUrl.equals(rl.remoteUrl)){
                        found = tmpFile;
                        index = i;
                        break;
                    }
                }
                if(found != null){
                    parkFileList.remove(found);
                    parkFileList.add(index, rl);
                }
            }
        }
        // The combined list is used only for thumbnail checks and local linking; each source list
        // keeps its own objects.
        List<RemoteFile> allFiles = new ArrayList<RemoteFile>(eventVideos.size()+playbackVideos.size()+warnFileList.size()+parkFileList.size());
        allFiles.addAll(eventVideos);
        allFiles.addAll(playbackVideos);
        allFiles.addAll(warnFileList);
        allFiles.addAll(parkFileList);
        String lpUrl;
        // Images and videos are both searched, since this refresh covers every list type.
        ArrayList<VBaseFile> dbclV = new ArrayList<VBaseFile>(albumService.localResService.dbAllVideos.size() + albumService.localResService.dbAllImages.size());
        dbclV.addAll(albumService.localResService.dbAllImages);
        dbclV.addAll(albumService.localResService.dbAllVideos);
        // Cleared on every full refresh, before any file is examined.
        AppCore.getInstance().components.tmpDownMap.clear();
        VBaseFile tmpLfile;
        final List<RemoteFile> allNeedDownThumbnails = new LinkedList<RemoteFile>();
        for (RemoteFile remoteFile : allFiles){
            if(!remoteFile.isThumbnailExists()){
                allNeedDownThumbnails.add(remoteFile);
            }
            lpUrl = remoteFile.getSavedPath();
            // Skips a file when nothing exists at its saved path or when it is already linked.
            // Otherwise the inner loop does not stop at the first hit, so the last database entry
            // with an equal local URL wins, and downStatus is set to 4.
            if(!new File(lpUrl).exists() || remoteFile.localFile != null){
                continue;
            }
            for (int i = 0; i < dbclV.size(); i++) {
                tmpLfile = dbclV.get(i);
                if(tmpLfile.getLocalUrl().equals(lpUrl)){
                    remoteFile.localFile = tmpLfile;
                    remoteFile.downStatus = 4;
                }
            }
        }
        // Thumbnail handling runs on its own named thread, so the swap and the post below do not
        // wait for it and may happen before it runs. A device with devApiType 4 that reports
        // supportVideoThumbs is asked for thumbnails through cmdSender; every other device uses
        // downloadKeeper.
        new NamedThread("add_thumb_jobs"){

            @Override
            public void vrun() {
                if(cameraService.curConnectedDevice != null && cameraService.curConnectedDevice.devApiType == 4
                        && DeviceCapability.getInstance().supportVideoThumbs){
                    cameraService.cmdSender.requestVideoThumbs(allNeedDownThumbnails);
                }
                else {
                    downloadKeeper.addJobs(allNeedDownThumbnails);
                }
            }
        }.start();

        // The new lists become the cache in a single locked step, so a getter sees either all old
        // lists or all new ones.
        synchronized (remoteListUpdateLocker){
            this.warnFileList = warnFileList;
            this.playbackFileList = playbackVideos;
            this.eventFileList = eventVideos;
            this.parkFileList = parkFileList;
        }
        EventBus.getDefault().post(new AlbumEBusMsg(197893, ALL_FILE));
    }

    /**
     * @param remoteFiles 刷新之后最新的remoteFile 集合
     * @param listType    列表类型
     */
    public void remoteFileListChanged(List<RemoteFile> remoteFiles, int listType){
        // Refreshes one list chosen by listType and picks which local database lists to link
        // against. RECYCLE_FILE and PARK_FILE use videos, PHOTO_FILE uses images, and WARN_FILE
        // uses both. Any other code, such as ALL_FILE, logs and returns without changing anything
        // or posting a message. The remoteFiles argument is modified in place and becomes the
        // cached list.
        List<RemoteFile> cachedFileList = null;
        ArrayList<VBaseFile> dbFiles = new ArrayList<>();
        switch (listType) {
            case RECYCLE_FILE:
                cachedFileList = playbackFileList;
                dbFiles.addAll(albumService.localResService.dbAllVideos);
                break;
            case PHOTO_FILE:
                cachedFileList = eventFileList;
                dbFiles.addAll(albumService.localResService.dbAllImages);
                break;
            case WARN_FILE:
                cachedFileList = warnFileList;
                dbFiles.addAll(albumService.localResService.dbAllVideos);
                dbFiles.addAll(albumService.localResService.dbAllImages);
                break;
            case PARK_FILE:
                cachedFileList = parkFileList;
                dbFiles.addAll(albumService.localResService.dbAllVideos);
                break;
        }
        if(cachedFileList == null){
            Logger.log(TAG,"cachedFileList == null");
            return;
        }
        //用缓存中的对象替换新列表中 remoteUrl 相同的文件,保留其状态
        synchronized (remoteListUpdateLocker){

            RemoteFile video;
            int index = 0;
            // Same merge by remoteUrl as the four-list version. For example, new [x', y'] with
            // cached [y] gives [x', y], and y keeps its existing state.
            for (RemoteFile rl : cachedFileList){
                video   = null;
                index = 0;
                for (int i = 0; i < remoteFiles.size(); i++) {
                    RemoteFile tmpFile = remoteFiles.get(i);
                    if(tmpFile.remoteUrl.equals(rl.remoteUrl)){
                        video = tmpFile;
                        index = i;
                        break;
                    }
                }
                if(video != null){
                    remoteFiles.remove(video);
                    remoteFiles.add(index, rl);
                }
            }
        }
        String lpUrl;
        VBaseFile tmpLfile;

        final List<RemoteFile> allNeedDownThumbnails = new LinkedList<RemoteFile>();

        for (RemoteFile remoteFile : remoteFiles){
            if(!remoteFile.isThumbnailExists()){
                allNeedDownThumbnails.add(remoteFile);
            }
            lpUrl = remoteFile.getSavedPath();
            String convertUrl = remoteFile.getConvertSavedPath();
            // Reads as (neither the saved path nor the converted path exists) OR (already linked).
            // A file is linked when either path matches a database entry, and the last match in
            // the database list wins.
            if(!new File(lpUrl).exists() && !new File(convertUrl).exists() || remoteFile.localFile != null){
                continue;
            }
            ArrayList<VBaseFile> dbclV = dbFiles;
            for (int i = 0; i < dbclV.size(); i++) {
                tmpLfile = dbclV.get(i);
                if(tmpLfile.getLocalUrl().equals(lpUrl) || tmpLfile.getLocalUrl().equals(convertUrl)){
                    remoteFile.localFile = tmpLfile;
                    remoteFile.downStatus = 4;
                }
            }
        }
        //不是直接下载; 交给DownloadKeeper的缩略图队列处理
        if(!allNeedDownThumbnails.isEmpty()){
            new NamedThread("add_thumb_jobs"){

                @Override
                public void vrun() {
                    downloadKeeper.addJobs(allNeedDownThumbnails);
                }
            }.start();
        }

        // Only the list named by listType is replaced; the other three keep their current objects.
        synchronized (remoteListUpdateLocker){
            switch (listType){
                case RECYCLE_FILE:
                    this.playbackFileList = remoteFiles;
                    break;
                case PHOTO_FILE:
                    this.eventFileList = remoteFiles;
                    break;
                case WARN_FILE:
                    this.warnFileList = remoteFiles;
                    break;
                case PARK_FILE:
                    parkFileList = remoteFiles;
                    break;
            }
        }
        EventBus.getDefault().post(new AlbumEBusMsg(197893, listType));
    }

    /**
     * Synchronized on this, so two calls cannot interleave. The keeper is paused and waited on
     * before its jobs are cleared, and then the download manager is stopped and waited on.
     */
    public synchronized void stopAllDownload(){
        downloadKeeper.pauseAndWait();
        downloadKeeper.clearJobs();
        albumService.cameraDownloadMgr.stopDownloadAndWait();
    }

    /**
     * Each getter copies under the lock, so the caller can iterate the result while refreshes swap
     * or extend the cached list.
     */
    public List<RemoteFile> getEventFileList(){
        synchronized (remoteListUpdateLocker){
            List<RemoteFile> remoteFileList = new ArrayList<RemoteFile>(eventFileList.size());
            remoteFileList.addAll(eventFileList);
            return remoteFileList;
        }
    }

    public List<RemoteFile> getWarnFileList(){
        synchronized (remoteListUpdateLocker){
            List<RemoteFile> remoteFileList = new ArrayList<RemoteFile>(warnFileList.size());
            remoteFileList.addAll(warnFileList);
            return remoteFileList;
        }
    }

    public List<RemoteFile> getRecyclerVideoList(){
        synchronized (remoteListUpdateLocker){
            List<RemoteFile> remoteFileList = new ArrayList<RemoteFile>(playbackFileList.size());
            remoteFileList.addAll(playbackFileList);
            return remoteFileList;
        }
    }

    public List<RemoteFile> getParkFileList(){
        synchronized (remoteListUpdateLocker){
            List<RemoteFile> remoteFileList = new ArrayList<RemoteFile>(parkFileList.size());
            remoteFileList.addAll(parkFileList);
            return remoteFileList;
        }
    }

    /**
     * Returns false when no device is connected. Otherwise the device is asked to switch to work
     * mode 2, and the list is fetched only if that switch succeeds and either force is set with
     * more than 2 s since the last fetch, or more than 60 s have passed. For example, force false
     * and 30 s since the last fetch gives no fetch and returns true; force true and 3 s gives a
     * fetch. When no fetch happens, including a failed mode switch, the result is true. The
     * timestamp is set before the fetch, so a failed fetch still counts toward the throttle.
     */
    public boolean refreshCameraFileListAndChangModeToPlayback(boolean force){
        if(!cameraService.isCurDevConnected()){
            return false;
        }
        synchronized (refreshFileLock){
            //切换回回放模式
            if(cameraService.swithchWorkMode(cameraService.curConnectedDevice, 2)
                    && (force && System.currentTimeMillis() - lastUpdateListTime > 2000 || System.currentTimeMillis() - lastUpdateListTime > 1000*60)){
                lastUpdateListTime = System.currentTimeMillis();
                return  cameraService.deviceRouter.handleDeviceRemoteFileList(cameraService.curConnectedDevice).isSuccess();
            }
            return true;
        }

    }

    /**
     * Unregisters from EventBus before destroying the keeper, so no camera message reaches the
     * keeper after it is destroyed.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        downloadKeeper.destory();
    }

    /**
     * The copy is taken under the lock and filtered outside it. Walking backwards by index keeps
     * each remove from shifting elements that have not been checked yet.
     */
    public List<RemoteFile> getUnDownloadEventFileList(){
        List<RemoteFile> remoteFileList;
        synchronized (remoteListUpdateLocker){
            remoteFileList = new ArrayList<RemoteFile>(eventFileList.size());
            remoteFileList.addAll(eventFileList);
        }
        for (int i = remoteFileList.size()-1; i >= 0; i--) {
            if(remoteFileList.get(i).isDownloaded()){
                remoteFileList.remove(i);
            }
        }
        return remoteFileList;
    }

    /**
     * Loads the next page of event files and requires a connected device, since curDev is
     * dereferenced straight away. A device with devType 8 gets an empty list without any request.
     * Otherwise the page is fetched with PHOTO_FILE, linked against local images, and its missing
     * thumbnails are queued with the flag false. The page is then appended to eventFileList and a
     * copy of the whole list is returned. A null or empty page is returned as it came back, and
     * the cache is left unchanged.
     */
    public List<RemoteFile> getEventFileMoreList(){
        Device curDev = cameraService.curConnectedDevice;
        List<RemoteFile> childDataList = null;
        if(curDev.devType == 8){
            return new ArrayList<RemoteFile>();
        }
        else {
            childDataList = cameraService.deviceRouter.handleDeviceRemoteFileMoreList(curDev,  RemoteResService.PHOTO_FILE);
        }
        if(childDataList != null && !childDataList.isEmpty()){
            final List<RemoteFile> allNeedDownThumbnails = new LinkedList<RemoteFile>();
            for (RemoteFile remoteFile : childDataList){
                if(!remoteFile.isThumbnailExists()){
                    allNeedDownThumbnails.add(remoteFile);
                }
                RemoteFile rf = remoteFile;
                String lpUrl;
                VBaseFile tmpLfile;
                ArrayList<VBaseFile> dbclV = new ArrayList<VBaseFile>(albumService.localResService.dbAllImages.size());
                dbclV.addAll(albumService.localResService.dbAllImages);
                lpUrl = rf.getSavedPath();
                String convertUrl = rf.getConvertSavedPath();
                // Same skip rule as the single-list refresh: either local path existing makes the
                // file eligible for linking, unless it is already linked.
                if(!new File(lpUrl).exists() && !new File(convertUrl).exists() || rf.localFile != null){
                    continue;
                }
                for (int i = 0; i < dbclV.size(); i++) {
                    tmpLfile = dbclV.get(i);
                    if(tmpLfile.getLocalUrl().equals(lpUrl) || tmpLfile.getLocalUrl().equals(convertUrl)){

                        rf.localFile = tmpLfile;
                        rf.downStatus = 4;
                    }
                }
            }
            //不是直接下载; 交给DownloadKeeper的缩略图队列处理
            if(!allNeedDownThumbnails.isEmpty()){
                new NamedThread("add_thumb_jobs"){

                    @Override
                    public void vrun() {
                        downloadKeeper.addJobs(allNeedDownThumbnails, false);
                    }
                }.start();
            }
            // Appending and copying happen in one locked block, so the returned list includes this
            // page and everything cached before it.
            synchronized (remoteListUpdateLocker){
                eventFileList.addAll(childDataList);
                List<RemoteFile> remoteFileList = new ArrayList<RemoteFile>(eventFileList.size());
                remoteFileList.addAll(eventFileList);
                return remoteFileList;
            }
        }
        return childDataList;
    }

    /**
     * For a device with devType 8, the next page is taken from the recycle list instead, which may
     * move files into warnFileList. The full warn list copy is returned only if that page had
     * files; otherwise the recycle page's null or empty result is returned. For other devices the
     * WARN_FILE page is fetched, linked against local videos and appended, as in
     * getEventFileMoreList.
     */
    public List<RemoteFile> getWarnFileMoreList(){
        Device curDev = cameraService.curConnectedDevice;
        List<RemoteFile> childDataList = null;
        if(curDev.devType == 8){
            List<RemoteFile> recyclerMoreList = getRecyclerVideoMoreList();
            return recyclerMoreList != null && recyclerMoreList.size() > 0 ? getWarnFileList() : recyclerMoreList;
        }
        else {
            childDataList =cameraService.deviceRouter.handleDeviceRemoteFileMoreList(curDev, RemoteResService.WARN_FILE);
        }
        if(childDataList != null && !childDataList.isEmpty()){
            final List<RemoteFile> allNeedDownThumbnails = new LinkedList<RemoteFile>();
            for (RemoteFile remoteFile : childDataList){
                if(!remoteFile.isThumbnailExists()){
                    allNeedDownThumbnails.add(remoteFile);
                }
                RemoteFile rf = remoteFile;
                String lpUrl;
                VBaseFile tmpLfile;
                ArrayList<VBaseFile> dbclV = new ArrayList<VBaseFile>(albumService.localResService.dbAllVideos.size());
                dbclV.addAll(albumService.localResService.dbAllVideos);
                lpUrl = rf.getSavedPath();
                String covertUrl = rf.getConvertSavedPath();
                if(!new File(lpUrl).exists() && !new File(covertUrl).exists() || rf.localFile != null){
                    continue;
                }
                for (int i = 0; i < dbclV.size(); i++) {
                    tmpLfile = dbclV.get(i);
                    if(tmpLfile.getLocalUrl().equals(lpUrl) || tmpLfile.getLocalUrl().equals(covertUrl)){

                        rf.localFile = tmpLfile;
                        rf.downStatus = 4;
                    }
                }
            }
            //不是直接下载; 交给DownloadKeeper的缩略图队列处理

            if(!allNeedDownThumbnails.isEmpty()){
                new NamedThread("add_thumb_jobs"){

                    @Override
                    public void vrun() {
                        downloadKeeper.addJobs(allNeedDownThumbnails, false);
                    }
                }.start();
            }
            synchronized (remoteListUpdateLocker){
                warnFileList.addAll(childDataList);
                List<RemoteFile> remoteFileList = new ArrayList<RemoteFile>(warnFileList.size());
                remoteFileList.addAll(warnFileList);
                return remoteFileList;
            }
        }
        return childDataList;
    }
    /**
     * Same paging flow for park files, with no device-type shortcut, linking against local videos.
     */
    public List<RemoteFile> getParkFileMoreList(){
        Device curDev = cameraService.curConnectedDevice;
        List<RemoteFile> childDataList = cameraService.deviceRouter.handleDeviceRemoteFileMoreList(curDev, RemoteResService.PARK_FILE);
        if(childDataList != null && !childDataList.isEmpty()){
            final List<RemoteFile> allNeedDownThumbnails = new LinkedList<RemoteFile>();
            for (RemoteFile remoteFile : childDataList){
                if(!remoteFile.isThumbnailExists()){
                    allNeedDownThumbnails.add(remoteFile);
                }
                RemoteFile rf = remoteFile;
                String lpUrl;
                VBaseFile tmpLfile;
                ArrayList<VBaseFile> dbclV = new ArrayList<VBaseFile>(albumService.localResService.dbAllVideos.size());
                dbclV.addAll(albumService.localResService.dbAllVideos);
                lpUrl = rf.getSavedPath();
                String covertUrl = rf.getConvertSavedPath();
                if(!new File(lpUrl).exists() && !new File(covertUrl).exists() || rf.localFile != null){
                    continue;
                }
                for (int i = 0; i < dbclV.size(); i++) {
                    tmpLfile = dbclV.get(i);
                    if(tmpLfile.getLocalUrl().equals(lpUrl) || tmpLfile.getLocalUrl().equals(covertUrl)){

                        rf.localFile = tmpLfile;
                        rf.downStatus = 4;
                    }
                }
            }
            //不是直接下载; 交给DownloadKeeper的缩略图队列处理
            if(!allNeedDownThumbnails.isEmpty()){
                new NamedThread("add_thumb_jobs"){

                    @Override
                    public void vrun() {
                        downloadKeeper.addJobs(allNeedDownThumbnails, false);
                    }
                }.start();
            }
            synchronized (remoteListUpdateLocker){
                parkFileList.addAll(childDataList);
                List<RemoteFile> remoteFileList = new ArrayList<RemoteFile>(parkFileList.size());
                remoteFileList.addAll(parkFileList);
                return remoteFileList;
            }
        }
        return childDataList;
    }

    /**
     * Loads the next page of recycle videos, links it against local videos and queues missing
     * thumbnails as the other paging methods do. It then appends the page to playbackFileList and
     * returns a copy of the whole list. A null or empty page is returned unchanged.
     */
    public List<RemoteFile> getRecyclerVideoMoreList(){
        Device curDev = cameraService.curConnectedDevice;
        List<RemoteFile> childDataList = cameraService.deviceRouter.handleDeviceRemoteFileMoreList(curDev, RemoteResService.RECYCLE_FILE);
        if(childDataList != null && !childDataList.isEmpty()){
            final List<RemoteFile> allNeedDownThumbnails = new LinkedList<RemoteFile>();
            for (RemoteFile remoteFile : childDataList){
                if(!remoteFile.isThumbnailExists()){
                    allNeedDownThumbnails.add(remoteFile);
                }
                RemoteFile rf = remoteFile;
                String lpUrl;
                VBaseFile tmpLfile;
                ArrayList<VBaseFile> dbclV = new ArrayList<VBaseFile>(albumService.localResService.dbAllVideos.size());
                dbclV.addAll(albumService.localResService.dbAllVideos);
                lpUrl = rf.getSavedPath();
                String coverUrl = rf.getConvertSavedPath();
                if(!new File(lpUrl).exists() && !new File(coverUrl).exists() || rf.localFile != null){
                    continue;
                }
                for (int i = 0; i < dbclV.size(); i++) {
                    tmpLfile = dbclV.get(i);
                    if(tmpLfile.getLocalUrl().equals(lpUrl) || tmpLfile.getLocalUrl().equals(coverUrl)){

                        rf.localFile = tmpLfile;
                        rf.downStatus = 4;
                    }
                }
            }
            //不是直接下载; 交给DownloadKeeper的缩略图队列处理
            if(!allNeedDownThumbnails.isEmpty()){
                new NamedThread("add_thumb_jobs"){

                    @Override
                    public void vrun() {
                        downloadKeeper.addJobs(allNeedDownThumbnails, false);
                    }
                }.start();
            }
            // The thumbnail queue above was built from the whole page, so files moved to the park
            // list here still have their thumbnail jobs.
            if(cameraService.curConnectedDevice != null){
                // For devType 2 devices that SocUtils allows, files whose remoteUrl passes
                // isThumbnailFile are moved out of the page. Iterator.remove drops them during the
                // walk without a ConcurrentModificationException, and the moved files never reach
                // playbackFileList.
                if(cameraService.curConnectedDevice.devType == 2 && SocUtils.isAllowedDevice(cameraService.curConnectedDevice)){
                    List<RemoteFile> parkFiles = new LinkedList<RemoteFile>();
                    for (Iterator<RemoteFile> iterator = childDataList.iterator(); iterator.hasNext(); ) {
                        RemoteFile childData = iterator.next();
                        if(MStarUtils.isThumbnailFile(childData.remoteUrl)){
                            parkFiles.add(childData);
                            iterator.remove();
                        }
                    }
                    if(!parkFiles.isEmpty()){
                        synchronized (remoteListUpdateLocker){
                            parkFileList.addAll(parkFiles);
                            // The park list is re-sorted by RemoteFile's natural ordering after
                            // the append, and PARK_FILE is posted so park views reload.
                            Collections.sort(parkFileList);
                        }
                        EventBus.getDefault().post(new AlbumEBusMsg(197893, PARK_FILE));
                    }
                }
                else if(cameraService.curConnectedDevice.devType == 8){

                    List<RemoteFile> warnFiles = new LinkedList<RemoteFile>();
                    for (RemoteFile childData : childDataList){
                    }
                    if(!warnFiles.isEmpty()){
                        warnFileList.addAll(warnFiles);
                        Collections.sort(warnFileList);
                        EventBus.getDefault().post(new AlbumEBusMsg(197893, WARN_FILE));
                    }
                }
            }
            // Only files left in the page after the park split are appended here, and the copy is
            // taken under the same lock as the append.
            synchronized (remoteListUpdateLocker){
                playbackFileList.addAll(childDataList);
                List<RemoteFile> remoteFileList = new ArrayList<RemoteFile>(playbackFileList.size());
                remoteFileList.addAll(playbackFileList);
                return remoteFileList;
            }
        }
        return childDataList;
    }

}
