/*
 * Parses the camera's playback replies, choosing the reply type by cmdId: file count, batches of
 * file names, thumbnail paths and raw-data download status. A count reply resets fileCount,
 * handledCount and both file lists, and each name batch then asks CamWrapper for the name, size
 * and time of every index and adds a RemoteVideo or RemoteImage. The lists are sorted and sent to
 * the album service, and CameraCommands.isFileListQuerying is cleared, when handledCount reaches
 * fileCount or when an error reply carries index 65535. Thumbnail replies find their file by
 * index, and raw-data replies go to the static downloadListener, which the count reply sets to
 * null.
 */
package camera.goplus;

import android.util.Log;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;

import tortenia.com.GPCamLib.CamWrapper;

import app.util.UrlUtils;

import app.bytes.Logger;

import app.device.jieli.CameraCommands;

import download.DownloadListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PlaybackHandler {
    public static final String TAG = "GoPlusPlaybackHandler";
    /**
     * fileCount comes from the last count reply above zero and caps each batch. handledCount
     * counts the indices processed since that reply.
     */
    public int fileCount = 0;
    public int handledCount = 0;
    /**
     * Static, so every instance shares it. A positive count reply sets it to null, so a listener
     * only gets download events if it is set after that reply.
     */
    public static DownloadListener downloadListener;

    /**
     * A positive count reply clears these lists before replacing them, so a list already passed to
     * remoteFileListChanged is emptied as well.
     */
    public List<RemoteFile> videoFiles = new ArrayList<>();
    public List<RemoteFile> imageFiles = new ArrayList<>();


    /**
     * buf holds little-endian fields at fixed offsets, so it must cover the header for its case: 2
     * bytes for count and error replies, 3 for a name batch, 4 for a thumbnail, and 2 or 5 for raw
     * data.
     */
    public void handleCommand(int appCmd, int saCmd, int totalCmd,
                              int cmdId, int regionHeight, byte[] buf) {

        switch (cmdId) {
            case 0:
                Logger.w(TAG, "GPSOCK_Playback_CMD_Start");
                break;
            // Example: bytes 0x2C 0x01 give 0x2C | (0x01 << 8) = 300.
            case 2:
                // total file count, little endian
                int totalFileCount = (int) ((buf[0] & 0xFF) | ((buf[1] & 0xFF) << 8));
                // A count of zero changes nothing, so the earlier fileCount and lists stay in
                // place.
                if (totalFileCount > 0) {
                    fileCount = (int) totalFileCount;
                    handledCount = 0;
                    videoFiles.clear();
                    imageFiles.clear();

                    videoFiles = new ArrayList<>();
                    imageFiles = new ArrayList<>();
                    downloadListener = null;

                    Logger.w(TAG, "file count:" + fileCount);
                }
                break;
            case 3:
                // saCmd 3 is the error reply. Only index 65535, with both bytes 0xFF, ends the
                // listing; any other index is only logged.
                if (saCmd == 3) {
                    Logger.error(TAG, "get file name error.");
                    int index = (int) ((buf[0] & 0xff) | ((buf[1] & 0xff) << 8));
                    if (index == 65535) {
                        Logger.w(TAG, "all file name done.");
                        CameraCommands.isFileListQuerying = false;
                        // The album service is called only if at least one file was collected. An
                        // empty listing just clears the flag.
                        if (imageFiles.size() > 0 || videoFiles.size() > 0) {
                            Collections.sort(imageFiles);
                            Collections.sort(videoFiles);
                            DalterexSDK.getModule(AlbumService.class)
                                    .remoteResService
                                    .remoteFileListChanged(
                                            imageFiles,
                                            videoFiles,
                                            new ArrayList<>(), new ArrayList<>());
                        }
                    }
                } else {
                    // Set on every batch and cleared when the listing ends: handledCount reaching
                    // fileCount below, or the end index on the error reply above.
                    CameraCommands.isFileListQuerying = true;
                    // Batch header: bytes 0-1 hold the first index and byte 2 holds how many names
                    // follow.
                    int startIndex = (int) ((buf[0] & 0xFF) | ((buf[1] & 0xFF) << 8));
                    int filea = (int) (buf[2] & 0xFF);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

                    int actualFileCount = fileCount;
                    // Clamps the batch to fileCount. Example: fileCount 300, startIndex 290, filea
                    // 20 gives filea = 10, so indices 290 to 299 are read. If startIndex is at or
                    // past fileCount, filea becomes zero or negative and the loop does not run.
                    if (startIndex + filea > actualFileCount) {
                        filea = actualFileCount - startIndex;
                    }

                    for (int i = startIndex; i < startIndex + filea; i ++) {

                        // The index is counted before the null check, so an index with no name
                        // still moves handledCount toward fileCount and the listing can still
                        // finish.
                        handledCount ++;
                        String path = CamWrapper.getComWrapperInstance().GPCamGetFileName(i);
                        Logger.w(TAG, "index:" + i + ", path:" + path);
                        if (path != null) {
                            // reported in KB
                            int fileSize = CamWrapper.getComWrapperInstance().GPCamGetFileSize(i) * 1024;

                            byte[] date = new byte[6];
                            CamWrapper.getComWrapperInstance().GPCamGetFileTime(i, date);

                            StringBuilder builder = new StringBuilder("20");
                            // Each byte is printed as at least two digits, so 7 becomes "07".
                            // Together with the "20" prefix this gives the 14 digits that
                            // yyyyMMddHHmmss expects.
                            for (int j = 0; j < 6; j ++) {
                                builder.append(String.format("%02d", date[j]));
                            }
                            String timeStr = builder.toString();

                            long timeStamp = System.currentTimeMillis() / 1000;
                            try {
                                // Parsing uses the default time zone. SimpleDateFormat is lenient
                                // by default, so an out-of-range field rolls over into the next
                                // field instead of failing.
                                Date dateStamp = sdf.parse(timeStr);
                                timeStamp = dateStamp.getTime() / 1000;
                            } catch (ParseException e) {
                                // keep the current time
                            }

                            // UrlUtils.isVideo on the path decides the list, and any other path
                            // counts as an image. createTime is in milliseconds; startTime, which
                            // only videos get, is in seconds.
                            if (UrlUtils.isVideo(path)) {
                                RemoteFile videoFile = new RemoteVideo();
                                videoFile.createTime = timeStamp * 1000;
                                videoFile.fileSize = fileSize;
                                videoFile.remoteUrl = path;
                                ((RemoteVideo) videoFile).startTime = timeStamp;
                                videoFile.name = timeStr + "_" + UrlUtils.getFileName(path);
                                // Thumbnail replies use the stored camera index to find this
                                // entry.
                                videoFile.index = i;
                                videoFiles.add((RemoteVideo) videoFile);
                            } else {
                                RemoteFile imageFile = new RemoteImage();
                                imageFile.createTime = timeStamp * 1000;
                                imageFile.fileSize = fileSize;
                                imageFile.name = timeStr + "_" + UrlUtils.getFileName(path);
                                imageFile.remoteUrl = path;
                                imageFile.index = i;
                                imageFiles.add(imageFile);
                            }
                        }
                    }

                    Logger.w(TAG, "totalHandledCount:" + handledCount);

                    // The check is exact equality, so a repeated batch that pushes handledCount
                    // past fileCount stops this branch from running for that listing.
                    if (handledCount == fileCount) {
                        Logger.w(TAG, "all file name done.");
                        CameraCommands.isFileListQuerying = false;
                        if (imageFiles.size() > 0 || videoFiles.size() > 0) {

                            Collections.sort(imageFiles);
                            Collections.sort(videoFiles);

                            DalterexSDK.getModule(AlbumService.class)
                                    .remoteResService
                                    .remoteFileListChanged(
                                            imageFiles,
                                            videoFiles,
                                            new ArrayList<>(), new ArrayList<>());
                        }
                    }
                }
                break;
            case 6:
                Logger.w(TAG, "GPSOCK_Playback_CMD_Stop");
                break;
            case 4: {
                // thumbnail: file index followed by the thumbnail path
                int index = (int) ((buf[0] & 0xff) | ((buf[1] & 0xff) << 8));
                // The declared path length is clamped to the bytes after the 4-byte header.
                // Example: a declared 40 with a 30-byte buf gives 26 characters. Each byte becomes
                // the char with the same code, 0 to 255.
                int fileSize = (int) ((buf[2] & 0xff) | ((buf[3] & 0xff) << 8));
                fileSize = Math.min(fileSize, Math.max(0, buf.length - 4));
                char[] str = new char[fileSize];
                for (int i = 0; i < fileSize; i++) {
                    str[i] = (char) (buf[i + 4] & 0xff);
                }
                RemoteFile downloadFile = null;
                String thumbUrl = String.valueOf(str);
                // Videos are searched first and then images. The first file with a matching index
                // is the download target, written to its thumbnail local path.
                if (!videoFiles.isEmpty()) {
                    for (RemoteFile file : videoFiles) {
                        if (file.index == index) {
                            UrlUtils.download(thumbUrl, file.getThumbnailLocalPath());
                            downloadFile = file;
                            break;
                        }
                    }
                }
                if (downloadFile == null) {
                    if (!imageFiles.isEmpty()) {
                        for (RemoteFile file : imageFiles) {
                            if (file.index == index) {
                                UrlUtils.download(thumbUrl, file.getThumbnailLocalPath());
                                downloadFile = file;
                                break;
                            }
                        }
                    }
                }
                if (downloadFile == null) {
                    Logger.error(TAG, "thumb file found failed:" + thumbUrl);
                } else {
                    Logger.w(TAG, "thumb downloaded:" + downloadFile.getThumbnailLocalPath());
                }

            }
            break;
            case 5:
                {
                    Log.v(TAG, "GPSOCK_Playback_CMD_GetRawData");
                    // State 1 means the download finished and the path starts at byte 5. Any other
                    // state is progress, with the percent in byte 1.
                    int state = (int) (buf[0] & 0xff);
                    if (state == 0x01) {
                        int v1 = (int) (buf[1] & 0xff);
                        int v2 = (int) (buf[2] & 0xff);
                        int file_size = (int) ((buf[3] & 0xff) | ((buf[4] & 0xff) << 8));
                        // Clamped the same way as the thumbnail path, here to the bytes after a
                        // 5-byte header.
                        file_size = Math.min(file_size, Math.max(0, buf.length - 5));
                        char[] str = new char[file_size];

                        for (int i = 0; i < file_size; i++) {
                            str[i] = (char) (buf[i + 5] & 0xff);
                        }

                        String path = String.valueOf(str);
                        Logger.w(TAG, "file download done:" + path);
                        if (downloadListener != null) {
                            downloadListener.onFinish(path);
                        }
                    } else {
                        float v = (float) (buf[1] & 0xff);
                        // The 0-100 byte is scaled to a fraction, so 45 gives 0.45.
                        float percent = 0.01f * v;
                        Logger.w(TAG, "file download percent:" + percent);
                        if (downloadListener != null) {
                            downloadListener.onDownloadPercent(percent);
                        }
                    }
                }
                break;
        }
    }


}
