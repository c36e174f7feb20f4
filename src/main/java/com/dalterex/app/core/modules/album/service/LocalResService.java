/*
 * Keeps the app's local album of photos and videos in step with the files in the user storage
 * folders, holding the records in in-memory lists backed by the image and video DAOs. init sets
 * the thumbnail size and starts a FileObserver on the storage root. initDelay then refreshes the
 * bundled music from assets, moves media out of older folders and reconciles the database with the
 * disk. Afterwards newFileSave, newFileDownload and newDownloadVideoTransf add records, while
 * deleteFile (also driven by the observer) and deleteAlbumFiles remove them. Each of these changes
 * the three record lists only under fileListLock, and each successful change sets fileChangDate.
 */
package com.dalterex.app.core.modules.album.service;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.FileObserver;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

import com.dalterex.app.core.fw.db.DatabaseInitializer;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.db.VImageDaoPlus;
import com.dalterex.app.core.modules.album.db.VVideoDaoPlus;
import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.model.DayVTrack;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;

import org.greenrobot.eventbus.EventBus;

import app.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import location.GpsPoint;

import app.bytes.ByteUtils;
import app.bytes.FileUtils;
import app.bytes.IoUtils;
import app.bytes.Logger;

import temp.TempPathBuilder;

public class LocalResService extends AbsService {
    private static String TAG = "LocalResService";
    private GpsDataPhraseHandler gpsDataPhraseHandler;
    public VVideoDaoPlus videoDao;
    public VImageDaoPlus imageDao;
    /**
     * In-memory image records, replaced wholesale by scanLocalFiles and re-sorted by the records'
     * natural order after every insert; getDbAllImages hands out a copy rather than this list.
     */
    public List<VVideo> dbAllVideos = new ArrayList<>();
    public List<VImage> dbAllImages = new ArrayList<>();
    /**
     * Absolute paths of track files that belong to a current video; doFileExistCheck fills it for
     * videos and cleanTrackFile reads it to decide which track files survive.
     */
    public HashSet<String> needTrackPath = new HashSet<>();
    private FileObserver fileObserver;
    /**
     * Shared by every method that mutates dbAllImages, dbAllVideos or warnVideoFiles, including
     * deleteFile when it is called from the observer's event thread.
     */
    private Object fileListLock = new Object();
    /**
     * Records with make type 1, kept alongside their entries in dbAllVideos: each insert and
     * delete path that touches a make type 1 video updates both lists.
     */
    public List<VVideo> warnVideoFiles = new ArrayList<>();
    private DisplayMetrics dm;
    public static final int RES_TYPE_IMG = 1;
    public static final int RES_TYPE_VIDEO = 2;
    public static final int RES_TYPE_WARN = 3;
    /**
     * Time in milliseconds of the last album change made through this service; stays zero until
     * the first one.
     */
    public long fileChangDate = 0;

    public LocalResService(Context context) {
        super(context);
    }

    @Override
    public void init() {
        dm = AppUtils.getDisplayMetrics(context);
        // Doubles the shared thumbnail size on large screens: if THUMB_WIDTH were 200, a
        // 1080-pixel-wide display exceeds 1000 and both sizes become 400. The change is made to
        // VBaseFile's static fields, so every later thumbnail uses it, and a second init would
        // double them again.
        if (dm.widthPixels > VBaseFile.THUMB_WIDTH * 5 || dm.heightPixels > VBaseFile.THUMB_HEIGHT * 5) {
            VBaseFile.THUMB_WIDTH *= 2;
            VBaseFile.THUMB_HEIGHT *= 2;
        }
        videoDao = new VVideoDaoPlus();
        imageDao = new VImageDaoPlus();

        // FileObserver does not watch subdirectories, so only entries directly in USER_PATH_ROOT
        // report events; deletions there reach deleteFile through LocalResFileObserver.
        fileObserver = new LocalResFileObserver(StorageMgr.USER_PATH_ROOT);
        fileObserver.startWatching();
    }

    /**
     * Deletes orphaned track files: an entry in the track folder is kept when its path ends with
     * _pd or its lowercased absolute path is in needTrackPath. Nothing happens while needTrackPath
     * is empty, so no track is removed before any video was checked, nor when the folder cannot be
     * listed or holds fewer than 20 entries; with 19 entries nothing is deleted even if all are
     * orphaned.
     */
    private void cleanTrackFile() {
        if (needTrackPath.isEmpty()) {
            return;
        }
        File file = new File(StorageMgr.USER_TRACk_PATH);
        File[] tracks = file.listFiles();
        //少于20个则不做处理
        if (tracks == null || tracks.length < 20) {
            return;
        }
        for (File me : tracks) {
            if (!me.getAbsolutePath().endsWith("_pd")
                    && !needTrackPath.contains(me.getAbsolutePath().toLowerCase())) {
                me.delete();
            }
        }
    }

    @Override
    public void initDelay() {
        // Stores true the first time the flag is read as false or absent; later runs find it true
        // and leave it.
        if (!DatabaseInitializer.get("app_last_version_tagboolean", Boolean.FALSE).booleanValue()) {
            DatabaseInitializer.put("app_last_version_tagboolean",
                    Boolean.TRUE);
        }

        // Must be created before scanLocalFiles, because doFileExistCheck uses it to build missing
        // video tracks.
        gpsDataPhraseHandler = new GpsDataPhraseHandler();
        scanMusicFile();
        // mergeAlbum runs first so that media moved from older folders already sit in the current
        // folders when the scan compares them with the database; an exception in mergeAlbum skips
        // the scan for this start-up.
        try {
            mergeAlbum();
            scanLocalFiles();
        } catch (Exception e) {
            //文件处理可能会出现异常
            Logger.error(TAG, "handle file exp:", e);
        }
    }

    @Override
    public void onDestroy() {
        // Stops watching and drops the observer so no later delete event can call deleteFile on a
        // destroyed service.
        if (fileObserver != null) {
            fileObserver.stopWatching();
            fileObserver = null;
        }
    }


    /**
     * 文件扫描
     */
    private void scanLocalFiles() {
        // Appends the stored warn videos to warnVideoFiles; the list is not cleared first.
        warnVideoFiles.addAll(videoDao.findWarnVideo());

        List<VImage> tdbAllImages = imageDao.findAll();
        // dbAllImages is replaced before doFileExistCheck runs, so records added by newFileSave
        // during the check land in the very list passed in and returned.
        dbAllImages = new ArrayList<>(tdbAllImages.size());
        dbAllImages.addAll(tdbAllImages);
        dbAllImages = doFileExistCheck(dbAllImages, 1, imageDao);
        Collections.sort(dbAllImages);

        List<VVideo> tdbAllVideos = videoDao.findAll();
        dbAllVideos = new ArrayList<>(tdbAllVideos.size());
        dbAllVideos.addAll(tdbAllVideos);
        dbAllVideos = doFileExistCheck(dbAllVideos, 2, videoDao);
        Collections.sort(dbAllVideos);

        // Must follow the video check, since that check is what fills needTrackPath.
        cleanTrackFile();
        List<VBaseFile> deleteFiles = new ArrayList<>();
        List<String> scanPaths = new ArrayList<>(dbAllImages.size() + dbAllVideos.size());
        for (VImage img : dbAllImages) {
            // A record whose thumbnail cannot be built goes to deleteFiles, so its file, database
            // row and list entry are all removed below; the rest are passed to the media scanner
            // in one batch.
            if (img.makeFileThumbnailAndDuration()) {
                scanPaths.add(img.getLocalUrl());
            } else {
                deleteFiles.add(img);
            }
        }
        for (VVideo vdeo : dbAllVideos) {
            // Remembers whether the stored duration was missing, so the row is written back only
            // when it goes from zero or less to positive, for example 0 becoming 15; an unchanged
            // duration causes no write.
            boolean oldDurationError = vdeo.getDuration() <= 0;
            if (vdeo.makeFileThumbnailAndDuration()) {
                scanPaths.add(vdeo.getLocalUrl());
                if (oldDurationError && vdeo.getDuration() > 0) {
                    videoDao.save(vdeo);
                }
            } else {
                deleteFiles.add(vdeo);
            }
        }

        if (scanPaths.size() > 0) {
            imageDao.scanFileByPath(context, scanPaths.toArray(new String[scanPaths.size()]));
        }
        if (!deleteFiles.isEmpty()) {
            deleteAlbumFiles(deleteFiles);
        }
        // Posts code 198657 once the scan finishes, whether or not anything changed.
        EventBus.getDefault().post(
                new AlbumEBusMsg(198657,
                        null));
    }

    private void mergeAlbum() {
        String SdRoot = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator;
        // The older folder is external storage root plus the appMode name; it is merged only when
        // it differs, ignoring case, from USER_PATH_ROOT and exists as a directory.
        String oldFileDir = SdRoot + DalterexSDK.appMode.name() + File.separator;
        File fileOld = new File(oldFileDir);
        if (!oldFileDir.equalsIgnoreCase(StorageMgr.USER_PATH_ROOT)) {
            if (fileOld.exists() && fileOld.isDirectory()) {
                FileUtils.moveDir(oldFileDir + "Image", StorageMgr.USER_IMG_PATH);
                FileUtils.moveDir(oldFileDir + "Video", StorageMgr.USER_VIDEO_PATH);
                // Both the Track and gps subfolders are merged into the same track folder.
                FileUtils.moveDir(oldFileDir + "Track", StorageMgr.USER_TRACk_PATH);
                FileUtils.moveDir(oldFileDir + "gps", StorageMgr.USER_TRACk_PATH);
                // The older folder is removed only when the mode name differs from its default
                // name, and File.delete removes a directory only when it is empty.
                if (!DalterexSDK.appMode.name().equals(DalterexSDK.appMode.defaultName)) {
                    fileOld.delete();
                }
                Logger.info(TAG, "move local res to new folder.");
            }
        }

        // On Android R or later the image, video and track folders at their _OLD locations are
        // moved into the current ones as well.
        if (ByteUtils.isAndroidROrLater()) {
            FileUtils.moveDir(StorageMgr.USER_IMG_PATH_OLD, StorageMgr.USER_IMG_PATH);
            FileUtils.moveDir(StorageMgr.USER_VIDEO_PATH_OLD, StorageMgr.USER_VIDEO_PATH);
            FileUtils.moveDir(StorageMgr.USER_TRACk_PATH_OLD, StorageMgr.USER_TRACk_PATH);
            Logger.info(TAG, "move local res to android R folder.");
        }
    }

    /**
     * 扫描所有文件，没有的补上，数据库多余的表删除
     *
     * @return 文件列表
     */
    private <T> List<T> doFileExistCheck(List<T> dbFiles, int mediaType, Object obj) {
        String saveDirPath;
        if (mediaType == 1) {
            saveDirPath = StorageMgr.USER_IMG_PATH;
        } else {
            saveDirPath = StorageMgr.USER_VIDEO_PATH;
        }
        File photoFiles = new File(saveDirPath);
        File[] localFiles = photoFiles.listFiles();
        // Shortcut: with more than 50 folder entries and exactly as many records, the check
        // returns at once, so nothing is added, removed or tracked and, for videos, needTrackPath
        // stays as it was. With 50 entries or fewer the full check always runs.
        if (localFiles != null && localFiles.length > 50) {
            if (localFiles.length == dbFiles.size()) {
                //如果数据库文件个数和磁盘文件个数相等，则放弃后续扫描过程
                return dbFiles;
            }
        }
        // Recorded paths in a set give constant-time lookups when deciding which disk files are
        // unregistered.
        HashSet<String> paths = new HashSet<>();
        for (T ob : dbFiles) {
            VBaseFile vf = (VBaseFile) ob;
            paths.add(vf.getLocalUrl());
        }
        if (localFiles != null && localFiles.length > 0) {
            File tmpFile;
            for (int i = 0; i < localFiles.length; i++) {
                tmpFile = localFiles[i];
                //后缀结尾为 _tmp.mp4 的文件，需删除
                if (tmpFile.isFile() && tmpFile.getName().endsWith("_tmp.mp4")) {
                    tmpFile.delete();
                    continue;
                }
                // Entries of another media type are skipped, so a video found in the image folder
                // is neither registered nor removed here.
                int type = TempPathBuilder.getMediaType(tmpFile.getAbsolutePath());
                if (type != mediaType) {
                    continue;
                }
                File barkFile = null;
                File saveFile = null;
                // For videos two marker paths are derived from the video path. If the true-variant
                // marker exists, nothing else happens to the markers. Otherwise, if the
                // false-variant marker already exists the video file itself is deleted and
                // skipped; if not, that marker is created now and renamed to the true-variant path
                // after the file is handled.
                if (type == 2) {
                    barkFile = new File(TempPathBuilder.buildTempPath(tmpFile.getAbsolutePath(),
                            true));
                    if (barkFile.exists()) {
                        try {
                            barkFile.createNewFile();
                        } catch (IOException e) {
                        }
                    } else {
                        saveFile = new File(TempPathBuilder.buildTempPath(tmpFile.getAbsolutePath(),
                                false));
                        if (saveFile.exists()) {
                            //该标记文件存在的情况下，如果是文件，则删除
                            if (tmpFile.isFile()) {
                                tmpFile.delete();
                                continue;
                            }
                        } else {
                            try {
                                saveFile.createNewFile();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
                // Files of 200 KB (204800 bytes) or less are never registered here; a 150 KB file
                // stays out of the database. Files added here are counted by the size comparison
                // below, because they enter dbFiles.
                if (tmpFile.length() > 200 * 1024
                        && !paths.contains(tmpFile.getAbsolutePath())) {
                    //如果文件大于200K且没有被数据库记录，那么添加到数据库
                    // newFileSave adds the record to dbAllImages or dbAllVideos itself, which is
                    // the list being checked here.
                    newFileSave(tmpFile.getAbsolutePath());
                }
                if (saveFile != null && saveFile.exists()) {
                    saveFile.renameTo(barkFile);
                }
            }
        }
        // Stale records are removed unless the record count now equals the folder entry count.
        // Each record whose file is gone loses its row through obj, which is cast by mediaType and
        // so must be the matching DAO, and is then dropped from dbFiles.
        if (localFiles == null || dbFiles.size() != localFiles.length) {
            List<T> deleteVf = new LinkedList<T>();
            for (T ob : dbFiles) {
                VBaseFile vf = (VBaseFile) ob;
                if (!FileUtils.isFileExist(vf.getLocalUrl())) {
                    if (mediaType == 1) {
                        ((VImageDaoPlus) obj).delete(vf.getId());
                    } else {
                        ((VVideoDaoPlus) obj).delete(vf.getId());
                    }
                    deleteVf.add(ob);
                }
            }
            if (deleteVf.size() > 0) {
                dbFiles.removeAll(deleteVf);
            }
        }
        // Every remaining video is given a track: an existing VTrack is kept; otherwise the
        // video's GPS data is parsed into it, and if that fails a per-day track file is parsed
        // instead. Only tracks that exist or parse successfully enter needTrackPath, so others may
        // be removed by cleanTrackFile.
        if (mediaType == 2) {
            VTrack vt;
            for (VVideo vf : (List<VVideo>) dbFiles) {
                vt = new VTrack(vf.getLocalUrl());
                if (!vt.exist()) {
                    if (!gpsDataPhraseHandler.phraseLocalVideoFile(null,
                            vf.getLocalUrl(), vt, (int) vf.getDuration())) {
                        DayVTrack dayV = new DayVTrack(vf.getLocalUrl(), vf.getStartTime(),
                                vf.getEndTime());
                        if (dayV.parseVideoGpsFile()) {
                            needTrackPath.add(dayV.localDayGpsFilePath);
                        }
                    } else {
                        needTrackPath.add(vt.localUrl);
                    }
                } else {
                    needTrackPath.add(vt.localUrl);
                }
            }
        }
        return dbFiles;
    }

    /**
     * 将测试图片移到图片目录
     */
    private void prepareTestFile() {
        try {
            // Copies each asset under testimg into the image folder, or into the video folder when
            // its name ends with mp4 in any case, skipping files already present. A copy named
            // 3.jpg is also placed in APP_SKIN_RES_PATH when none is there. An IOException stops
            // the remaining copies and is logged.
            String[] imgFiles = context.getResources().getAssets().list("testimg");
            if (imgFiles.length > 0) {
                for (int i = 0; i < imgFiles.length; i++) {
                    String path = StorageMgr.USER_IMG_PATH + FileUtils.getFileName(imgFiles[i]);
                    if (imgFiles[i].toLowerCase().endsWith("mp4")) {
                        path = StorageMgr.USER_VIDEO_PATH + FileUtils.getFileName(imgFiles[i]);
                    }
                    File file = new File(path);
                    if (!file.exists()) {
                        InputStream is = context.getResources().getAssets().open("testimg" + File.separator + imgFiles[i]);
                        FileOutputStream fos = new FileOutputStream(path);
                        byte[] buffer = new byte[7168];
                        int count = 0;
                        while ((count = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, count);
                        }
                        fos.close();
                        is.close();
                    }
                    File targetFile = new File(StorageMgr.APP_SKIN_RES_PATH + "3.jpg");
                    if (!targetFile.exists()) {
                        if (path.endsWith("3.jpg")) {
                            if (path.endsWith("3.jpg")) {
                                FileUtils.copyFile(path, targetFile.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            Logger.exception(TAG, e);
        }
    }

    private void scanMusicFile() {
        Logger.debug(TAG, "scanMusicFile: ");
        try {
            //遍历所有mp3文件
            File thumbPath = new File(StorageMgr.APP_MUSIC_THUMB_PATH);
            // Only names accepted by FileUtils.isMusicFile are compared against the assets under
            // music.
            String[] thumbFilesName = thumbPath.list((dir, filename) -> FileUtils.isMusicFile(filename));
            //如果asset下的mp3和files-thumb中的不一样，则重新从assets内复制
            AssetManager aManager = context.getAssets();
            String[] assetsFileName = aManager.list("music");
            for (int i = 0; i < assetsFileName.length; ++i) {
                Logger.debug(TAG, ": " + assetsFileName[i]);
                boolean asthum = false;
                for (int k = 0; k < thumbFilesName.length; ++k) {
                    if (assetsFileName[i].equals(thumbFilesName[k])) {
                        asthum = true;
                        break;
                    }
                }
                //获取文件大小
                asthum = !asthum;
                if (!asthum) {
                    AssetFileDescriptor fd = aManager.openFd("music/" + assetsFileName[i]);
                    if (new File(StorageMgr.APP_MUSIC_THUMB_PATH + assetsFileName[i]).length() != fd.getLength())
                        asthum = true;
                    fd.close();
                }

                if (asthum) {
                    //如果files中的mp3没有asset中的新，重新复入
                    Logger.debug(TAG, "copy: " + assetsFileName[i]);
                    //先删除files中文件
                    FileUtils.deleteFile(StorageMgr.APP_MUSIC_THUMB_PATH + assetsFileName[i]);
                    // Exceptions while copying are swallowed; any bytes already written stay, and
                    // a length that differs from the asset gets the file copied again on the next
                    // run.
                    InputStream myInput = null;
                    FileOutputStream myOutput = null;
                    try {
                        myInput = aManager.open("music/" + assetsFileName[i]);
                        myOutput = new FileOutputStream(new File(StorageMgr.APP_MUSIC_THUMB_PATH + assetsFileName[i]));
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = myInput.read(buffer)) != -1) {
                            myOutput.write(buffer, 0, length);
                        }
                    } catch (Exception e) {
                    } finally {
                        IoUtils.closeQuietly(myInput);
                        IoUtils.closeQuietly(myOutput);
                    }
                }
            }
            // Second pass: files in the music folder with no asset of the same name are deleted,
            // so the folder ends up mirroring the assets.
            for (int i = 0; i < thumbFilesName.length; i++) {
                boolean inAsset = false;
                for (int k = 0; k < assetsFileName.length; ++k) {
                    if (thumbFilesName[i].equals(assetsFileName[k])) {
                        inAsset = true;
                        break;
                    }
                }
                if (!inAsset) {
                    //asset中没有当前的文件，删除文件夹中文件
                    Logger.debug(TAG, "deleteFile: " + thumbFilesName[i]);
                    FileUtils.deleteFile(StorageMgr.APP_MUSIC_THUMB_PATH + thumbFilesName[i]);
                }
            }
        } catch (Exception e) {
            Logger.exception(TAG, e);
        }
    }

    public boolean deleteAlbumFiles(List<VBaseFile> deleteFiles) {
        // Under one hold of the lock each record loses its file, database row and list entry, with
        // list entries matched by equals; make type 1 records also leave warnVideoFiles. Each
        // record is marked deleted and posted with code 198914, then code 198913 follows once for
        // the whole batch. The result is always true.
        synchronized (fileListLock) {
            for (VBaseFile file : deleteFiles) {
                FileUtils.deleteFile(file.getLocalUrl());
                if (file.getMediaType() == 1) {
                    imageDao.delete(file.getId());
                    dbAllImages.remove(file);
                } else if (file.getMediaType() == 2) {
                    videoDao.delete(file.getId());
                    dbAllVideos.remove(file);
                }
                if (file.getMakeType() == 1) {
                    warnVideoFiles.remove(file);
                }
                file.setDeleted(true);
                EventBus.getDefault().post(
                        new AlbumEBusMsg(198914, file));
            }
        }
        fileChangDate = System.currentTimeMillis();
        EventBus.getDefault().post(
                new AlbumEBusMsg(198913, null));
        return true;
    }

    /**
     * 文件被删除后，需要清除数据库表
     *
     * @param absPath
     * @param type
     */
    public boolean deleteFile(String absPath, int type) {
        // The file is deleted first, then the row by path, then the first list entry whose path
        // equals absPath exactly; a path differing only in case leaves the list entry in place.
        // Code 198914 is posted only when an entry was found, code 198913 in every case, and a
        // type other than 1 or 2 only deletes the file. The result is always true.
        FileUtils.deleteFile(absPath);
        VBaseFile vf = null;
        if (type == 1) {
            synchronized (fileListLock) {
                imageDao.deleteByLocalPath(absPath);
                for (int i = 0; i < dbAllImages.size(); i++) {
                    VBaseFile img = dbAllImages.get(i);
                    if (img.getLocalUrl().equals(absPath)) {
                        vf = img;
                        dbAllImages.remove(i);
                        break;
                    }
                }
            }
        } else if (type == 2) {
            videoDao.deleteByLocalPath(absPath);
            synchronized (fileListLock) {
                for (int i = 0; i < dbAllVideos.size(); i++) {
                    VBaseFile video = dbAllVideos.get(i);
                    if (video.getLocalUrl().equals(absPath)) {
                        vf = video;
                        dbAllVideos.remove(i);
                        if (vf.getMakeType() == 1) {
                            warnVideoFiles.remove(vf);
                        }
                        break;
                    }
                }
            }
        }
        if (vf != null) {
            vf.setDeleted(true);
            EventBus.getDefault().post(
                    new AlbumEBusMsg(198914, vf));
        }

        fileChangDate = System.currentTimeMillis();
        EventBus.getDefault().post(
                new AlbumEBusMsg(198913, null));
        return true;
    }

    public VBaseFile newFileDownload(RemoteFile rf) {
        // rf.mediaType must be 1 or 2, since mf is dereferenced after the branches. Unlike
        // newFileSave, no event is posted here.
        VBaseFile mf = null;
        if (rf.mediaType == 2) {
            VVideo video = new VVideo();
            mf = video;
            video.setCreateTime(rf.createTime);
            video.setFileSize(rf.fileSize);
            video.setName(rf.name);
            video.setMakeType(rf.makeType);
            video.setStatus(2);
            video.setLocalUrl(rf.downloadPath);
            video.setPostion(rf.postion);
            // Thumbnail and duration are built before the insert, and the id the DAO returns is
            // set on the record before it enters the lists.
            video.makeFileThumbnailAndDuration();
            video.setId(videoDao.insert(video));
            synchronized (fileListLock) {
                // Inserting at the front and then sorting means the final position comes from the
                // records' compareTo, not from the insert.
                dbAllVideos.add(0, video);
                Collections.sort(dbAllVideos);
                if (video.getMakeType() == 1) {
                    warnVideoFiles.add(0, video);
                    Collections.sort(warnVideoFiles);
                }
            }
        } else if (rf.mediaType == 1) {
            VImage img = new VImage();
            mf = img;
            img.setCreateTime(rf.createTime);
            img.setFileSize(rf.fileSize);
            img.setName(rf.name);
            img.setMakeType(rf.makeType);
            img.setStatus(2);
            img.setLocalUrl(rf.downloadPath);
            img.setPostion(rf.postion);
            img.makeFileThumbnailAndDuration();
            img.setId(imageDao.insert(img));
            synchronized (fileListLock) {
                dbAllImages.add(0, img);
                Collections.sort(dbAllImages);
            }
        }

        // The media scanner is reached through imageDao for both images and videos.
        imageDao.scanFileByPath(context, mf.getLocalUrl());

        fileChangDate = System.currentTimeMillis();
        return mf;
    }

    /**
     * Works like the video branch of newFileDownload, but the size, name and path come from
     * localFile instead of rf. For a non-video rf nothing changes and null is returned.
     */
    public VBaseFile newDownloadVideoTransf(RemoteFile rf, File localFile) {
        VVideo mf = null;
        if (rf.mediaType == 2) {
            VVideo video = mf = new VVideo();
            video.setCreateTime(rf.createTime);
            video.setFileSize(localFile.length());
            video.setName(localFile.getName());
            video.setMakeType(rf.makeType);
            video.setStatus(2);
            video.setLocalUrl(localFile.getAbsolutePath());
            video.setPostion(rf.postion);
            video.makeFileThumbnailAndDuration();
            video.setId(videoDao.insert(video));
            synchronized (fileListLock) {
                dbAllVideos.add(0, video);
                Collections.sort(dbAllVideos);
                if (video.getMakeType() == 1) {
                    warnVideoFiles.add(0, video);
                    Collections.sort(warnVideoFiles);
                }
            }

            imageDao.scanFileByPath(context, mf.getLocalUrl());

            fileChangDate = System.currentTimeMillis();
        }
        return mf;
    }

    public VBaseFile newFileSave(String absPath) {
        return newFileSave(absPath, null);
    }

    public VBaseFile newFileSave(String absPath, GpsPoint po) {
        // TempPathBuilder decides from the path whether an image or a video record is built; a
        // null result means an unsupported type, which is logged and returned as null.
        VBaseFile vf = TempPathBuilder.newBaseFile(absPath);
        if (vf != null) {
            // The GPS point is optional; without it the record keeps whatever coordinates
            // newBaseFile gave it.
            if (po != null) {
                vf.setLatitude(po.latitude);
                vf.setLongitude(po.longitude);
            }
            synchronized (fileListLock) {
                if (vf.getMediaType() == 1) {
                    vf.setId(imageDao.insert((VImage) vf));
                    dbAllImages.add(0, (VImage) vf);
                    Collections.sort(dbAllImages);
                } else if (vf.getMediaType() == 2) {
                    vf.setId(videoDao.insert((VVideo) vf));
                    dbAllVideos.add(0, (VVideo) vf);
                    Collections.sort(dbAllVideos);
                    if (vf.getMakeType() == 1) {
                        warnVideoFiles.add(0, (VVideo) vf);
                        Collections.sort(warnVideoFiles);
                    }
                }
            }
            // Code 198913 is posted carrying the new record.
            EventBus.getDefault().post(
                    new AlbumEBusMsg(198913, vf));
            imageDao.scanFileByPath(context, vf.getLocalUrl());
            fileChangDate = System.currentTimeMillis();
        } else {
            Logger.warn(TAG, "this file type is not support, file path:" + absPath);
        }
        return vf;
    }

    public List<VImage> getDbAllImages() {
        // Returns a new list, so callers may change it without touching dbAllImages; the records
        // themselves are shared.
        List<VImage> tmpImages = new ArrayList<VImage>(0);
        if (dbAllImages != null) {
            tmpImages = new ArrayList<>(dbAllImages.size());
            tmpImages.addAll(dbAllImages);
        }
        return tmpImages;
    }

    public List<VVideo> getDbAllVideos() {
        List<VVideo> tmpVideos = new ArrayList<VVideo>(0);
        if (dbAllVideos != null) {
            tmpVideos = new ArrayList<>(dbAllVideos.size());
            tmpVideos.addAll(dbAllVideos);
        }
        return tmpVideos;
    }

    public List<VVideo> getDbAllWarn() {
        // Returns a new list holding the current warn videos; the records themselves are shared.
        List<VVideo> wainVideos = new ArrayList<VVideo>(warnVideoFiles.size());
        wainVideos.addAll(warnVideoFiles);
        return wainVideos;
    }

    public long queryResCount(int mType) {
        if (mType == RES_TYPE_IMG) {
            // The video count leaves out warn videos, while the warn count adds warn images and
            // warn videos; any other type yields 0.
            return imageDao.count();
        } else if (mType == RES_TYPE_VIDEO) {
            return videoDao.findNotWarnVideoCount();
        } else if (mType == RES_TYPE_WARN) {
            return imageDao.findWarnImageCount() + videoDao.findWarnVideoCount();
        }
        return 0;
    }

    public List<? extends VBaseFile> queryResTopSizeExist(int size, int mType) {
        if (mType == RES_TYPE_IMG) {
            return imageDao.findTopCount(size);
        } else if (mType == RES_TYPE_VIDEO) {
            // The warn query reads only videos, then sorts and trims: with size 20 and 25 rows
            // returned, the first 20 in sorted order are kept as a subList view. Any other type
            // yields null.
            return videoDao.findTopCount(size);
        } else if (mType == RES_TYPE_WARN) {
            List<VVideo> tmpVideos = new ArrayList<>();
            tmpVideos.addAll(videoDao.findTopWarnVideo(size));
            Collections.sort(tmpVideos);
            if (tmpVideos.size() > size) {
                tmpVideos = tmpVideos.subList(0, size);
            }
            return tmpVideos;
        }
        return null;
    }

    public List<? extends VBaseFile> queryResMoreSizeExist(int sizes, int mTypes, long topOld) {
        // Same as queryResTopSizeExist, with topOld passed through unchanged to each DAO query.
        if (mTypes == RES_TYPE_IMG) {
            return imageDao.findMoreCount(sizes, topOld);
        } else if (mTypes == RES_TYPE_VIDEO) {
            return videoDao.findMoreCount(sizes, topOld);
        } else if (mTypes == RES_TYPE_WARN) {
            List<VVideo> tmpVideos = new ArrayList<>();
            tmpVideos.addAll(videoDao.findMoreWarnVideoCount(sizes, topOld));
            Collections.sort(tmpVideos);
            if (tmpVideos.size() > sizes) {
                tmpVideos = tmpVideos.subList(0, sizes);
            }
            return tmpVideos;
        }
        return null;
    }

    public String getFileThumbnail(String file, int mTypes) {
        // An existing thumbnail file is returned without touching the database; otherwise the
        // record is looked up by path (1 image, 2 video) and its thumbnail rebuilt, with null when
        // no record exists or the rebuild fails.
        String thubUrl = VBaseFile.getThumbnailPath(file);
        File thumbFile = new File(thubUrl);
        if (thumbFile.exists()) {
            return thubUrl;
        }
        VBaseFile freshVidoeFile = null;
        if (mTypes == 1) {
            freshVidoeFile = imageDao.findByLocalPath(file);
        } else if (mTypes == 2) {
            freshVidoeFile = videoDao.findByLocalPath(file);
        }
        if (freshVidoeFile != null) {
            return getFileThumbnail(freshVidoeFile);
        } else {
            return null;
        }
    }

    public String getFileThumbnail(VBaseFile myFile) {
        // Returns null when the thumbnail cannot be built, otherwise the record's thumbnail path.
        if (!myFile.makeFileThumbnailAndDuration()) {
            return null;
        }
        return myFile.getThumbnailPath();
    }

    /**
     * Inner class, so its events reach the enclosing service's deleteFile directly.
     */
    public class LocalResFileObserver extends FileObserver {
        private String rootFolderPath;

        public LocalResFileObserver(String path) {
            super(path);
            rootFolderPath = path;
        }

        @Override
        public void onEvent(int event, @Nullable String path) {
            String absPath;
            switch (event) {
                case FileObserver.DELETE:
                    File deleteTarget = new File(rootFolderPath, path);
                    // A name that exists again when the event is handled is ignored; otherwise the
                    // file's extension decides image or video, and any other file is left alone.
                    if (!deleteTarget.exists()) {
                        absPath = deleteTarget.getAbsolutePath();
                        int type = -1;
                        if (FileUtils.isImageFile(path))
                            type = 1;
                        else if (FileUtils.isVideoFile(path))
                            type = 2;
                        if (type != -1) {
                            Logger.debug(TAG, "file delete/move : " + event + ", absPath = " + absPath);
                            deleteFile(absPath, type);
                        }
                    }
                    break;
            }
        }
    }


}
