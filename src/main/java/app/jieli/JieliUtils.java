/*
 * Builds local thumbnails for files stored on a connected camera and parses the device's
 * description JSON into a DeviceDesc. prepareThumbnail handles one file synchronously: it
 * downloads and scales an image, or sends a MULTI_COVER_FIGURE command and polls for the result
 * with a frame-extraction fallback. startVideoThumbnail instead attaches onThumbFrame and
 * onThumbCompleted to the VideoThumbnail stream held by JieliManager; each frame is decoded or
 * written raw, and the shared VideoDecoder singleton is reset on start and released on completion.
 * getThumbnailPath decides where every thumbnail is written. The remaining helpers read typed
 * values from string maps and read a text file.
 */
package app.jieli;

import android.graphics.Bitmap;

import androidx.collection.ArrayMap;

import app.bytes.ByteUtils;
import app.bytes.FileUtils;
import app.bytes.IoUtils;
import app.bytes.Logger;
import app.bytes.ThreadUtils;
import app.menu.CommandEntry;
import app.protocol.CameraRequest;
import app.protocol.DeviceDesc;
import app.protocol.PreviewInfo;
import app.util.ImageUtils;
import app.util.StringUtils;

import com.jieli.lib.dv.control.model.PictureInfo;
import com.jieli.lib.dv.control.player.VideoThumbnail;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.utils.decoder.VideoDecoder;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JieLi 杰理utility
 */
public class JieliUtils {
    public static final String TAG = "JieliUtils";

    /**
     * Returns true only when a thumbnail file exists, or was just saved, by the time it returns.
     * Files with mediaType 1 are handled only in one app mode; in every other mode they return
     * false. The video branch waits up to about 2000 ms for the thumbnail to appear, so callers
     * should run it off the main thread.
     */
    public static boolean prepareThumbnail(Device currentDevice, RemoteFile mp4File) {
        // This URL, built from the device IP, port 8080 and remoteUrl, is used only by the video
        // frame-extraction fallback below.
        String videoFileUrl = "http://"+ currentDevice.ipAddrStr + ":8080" + mp4File.remoteUrl;

        if (mp4File.mediaType == 1) {
            if (DalterexSDK.appMode== AppMode.honourrobot) {
                 //通过jpg
                if (mp4File.isThumbnailExists()) return true;
                try {
                    // The big-thumbnail path is also the download target, so if that file already
                    // exists the download is skipped.
                    File downFile = new File(mp4File.getBigThumbnailLocalPath());
                    if (!downFile.exists()) { //生成jpg文件
                        currentDevice.getTransportLayer(Device.FILE_TP).downloadFile(mp4File.remoteUrl, downFile, null, false);
                    }
                    if (downFile.exists()) {
                        // This is checked again because the thumbnail may already be in place
                        // after the download; if so, no decoding is needed.
                        if (mp4File.isThumbnailExists()) return true;//直接设置thumb成功
                        // 图集文件， 直接生成预览图
                        Bitmap bitmap = ImageUtils.decodeScaledBitmap(downFile.getAbsolutePath(), VBaseFile.THUMB_WIDTH, VBaseFile.THUMB_HEIGHT);
                        if (bitmap!=null) {
                            boolean saved = ImageUtils.saveBitmapToFile(bitmap, mp4File.getThumbnailLocalPath());
                            return saved;
                        }
                    }
                } catch (Exception e) {
                    // Any exception during download, decode or save is only logged, and the method
                    // returns false.
                    Logger.error(TAG, e.getMessage());
                }
            }
        }else {
            // 通过MULTI_COVER_FIGURE获取预览图,生成缩略图   jieli api
            ArrayMap<String, String> cmdMap = new ArrayMap<>();
            // The first character of remoteUrl is dropped, so "/DCIM/a.mp4" is sent as
            // "DCIM/a.mp4".
            cmdMap.put("path_0", mp4File.remoteUrl.substring(1));
            // The command is only sent here. This method never reads the reply and only watches
            // for the thumbnail file to appear at getThumbnailLocalPath.
            JieliManager.getInstance().sendCommand(CameraRequest.create("MULTI_COVER_FIGURE", cmdMap));
            int  wait=0;
            File thumbFile=new File(mp4File.getThumbnailLocalPath());
            // Polls every 100 ms, at most 20 times. For example, if the file appears at 350 ms,
            // the checks at 0, 100, 200 and 300 fail, and the check at 400 succeeds and ends the
            // loop.
            while(wait<2000 && !thumbFile.exists()){ //等待获取到预览图
                ThreadUtils.sleep(100L);
                wait = wait+100;
            }
            // This tests the counter, not the file. If the file arrives during the final sleep,
            // the counter still reaches 2000 and the fallback extraction runs anyway.
            if(wait>=2000) { //超过2000ms都没有成功，则尝试截取视频生成预览图。
                Logger.error(TAG, "jieli api thumb failed :"+mp4File.remoteUrl);
                // The value 3 is passed straight to ImageUtils.extractVideoFrame. The video is
                // read over HTTP from the URL built above.
                Bitmap bitmap = ImageUtils.extractVideoFrame(videoFileUrl,3);
                if(bitmap!=null){
                    return  ImageUtils.saveBitmapToFile(bitmap, mp4File.getThumbnailLocalPath());
                }else{
                    return false;
                }
            }
            // Reached only when the file appeared within the polling window.
            return thumbFile.exists();
        }
        return false;
    }

    /**
     * The stream is created on port 2226 toward the client's address only when it is not already
     * receiving, so repeated calls reuse a running stream. Each call still resets the decoder to
     * 320x180 and installs new listeners that capture this fileItem.
     */
    public static void startVideoThumbnail(RemoteFile fileItem) {
        VideoThumbnail videoThumbnail = JieliManager.getInstance().getThumbnail();
        VideoDecoder videoDecoder = VideoDecoder.getInstance();
        if (!videoThumbnail.isReceiving()) {
            videoThumbnail.create(2226, JieliManager.getInstance().client.getAddress());
        }
        videoDecoder.reset();
        videoDecoder.width = 320;
        videoDecoder.height = 180;
        videoThumbnail.setOnFrameListener((object, tmp) -> {
            onThumbFrame(videoDecoder, fileItem, object, tmp);
        });
        videoThumbnail.setOnCompletedListener(() -> {
            onThumbCompleted(videoDecoder);
        });
    }

    /**
     * Saves one streamed thumbnail frame. After each successful save it posts AlbumEBusMsg code
     * 197635 on the default EventBus. A null payload or a null PictureInfo is logged and ignored.
     */
    public static void onThumbFrame(VideoDecoder videoDecoder, RemoteFile fileItem, byte[] object, PictureInfo tmp) {
        if (object == null || tmp == null) {
            Logger.error(TAG, "onFrame: object is null");
            return;
        }
        String fileName = tmp.getPath();
        Logger.warn(TAG, "onFrameReceivedListener: mediaInfo =" + tmp.toString());
        // Frames whose detected type is 0xA1A1 or 0xC2C2 go through the VideoDecoder. Every other
        // payload is written to disk byte for byte by saveThumbFrame.
        int type = ByteUtils.detectFrameType(object);
        if (type == 0xA1A1
                || type == 0xC2C2) {
            int w = tmp.getWidth();
            int h = tmp.getHeight();
            // A width or height of zero or less from PictureInfo aborts the frame before decoding
            // starts.
            if (w <= 0 || h <= 0) {
                Logger.error(TAG, "Error:width&height="+w+" + "+h);
                return;
            }
            Bitmap bitmap = videoDecoder.decode(object);
            if (bitmap != null) {
                // When fileItem is non-null, its own thumbnail path is used and the path reported
                // in the frame info is ignored.
                String thumb = getThumbnailPath(fileItem,fileName);
                boolean saved = ImageUtils.saveBitmapToFile(bitmap, thumb);
                if (saved) {
                    EventBus.getDefault().post(new AlbumEBusMsg(197635, null));
                }
            } else {
                Logger.error(TAG, "Error:decode failed.");
            }
        } else {
            File jpgFile = saveThumbFrame(fileItem, object,fileName);
            if (jpgFile != null) {
                EventBus.getDefault().post(new AlbumEBusMsg(197635, null));
            }
        }
    }

    /**
     * Releases the shared decoder once the stream reports it has finished; a null decoder is
     * tolerated. startVideoThumbnail resets the decoder again for the next run.
     */
    public static void onThumbCompleted(VideoDecoder videoDecoder) {
        Logger.warn(TAG, "-MULTI_VIDEO_COVER- thumb stream data all completed.");
        if (videoDecoder!=null)
            videoDecoder.release();
    }

    /**
     * Success is judged only by whether the file exists after the write. A file already at that
     * path therefore counts as saved, and null means no file is there.
     */
    public static File saveThumbFrame(RemoteFile fileItem, byte[] data, String fileName) {
        String path = getThumbnailPath(fileItem, fileName);
        ImageUtils.writeBytesToFile(data, path);
        File thumbFile = new File(path);
        if (thumbFile.exists()) return thumbFile;
        return null;
    }

    /**
     * A non-null fileItem always decides the path. Otherwise the name is built from the device
     * path: a path containing "front" in any case, such as "/DCIM/Front/V1.MOV", gives "1_" +
     * short name + "_thumb.jpg" under StorageMgr.DEV_IMG_THUMB_PATH, and anything else gives the
     * "2_" prefix. fileFullPath must be non-null when fileItem is null.
     */
    public static String getThumbnailPath(RemoteFile fileItem, String fileFullPath) {
        if (fileItem != null) {
            return fileItem.getThumbnailLocalPath();
        }
        String shortName = FileUtils.getShortName(fileFullPath);
        String saveAs;
        String fileNamePrefix;
        if (fileFullPath.toLowerCase().contains("front")) { //前视
            fileNamePrefix = "1_";
        } else {
            fileNamePrefix = "2_";
        }
        saveAs = fileNamePrefix + shortName + "_thumb.jpg";
        String thumbPath = StorageMgr.DEV_IMG_THUMB_PATH + saveAs;
        return thumbPath;
    }


    /**
     * Returns the command text of the entry registered under cmd, or null when cmd has no entry.
     */
    public static String getCompatibleTopic(Map<String, CommandEntry> cmdMap, String cmd) {
        CommandEntry com = cmdMap.get(cmd);
        if (com != null) {
            Logger.debug(TAG, "capatible topic:" + cmd + " -> " + com.command);
            return com.command;
        }
        return null;
    }

    public static int getIntOrZero(ArrayMap<String, String> dataMap, String key) {
        return getIntOrDefault(dataMap, key, 0);
    }

    /**
     * Parsing uses Integer.valueOf with no trimming. For example, "12" gives 12, while "abc", " 5"
     * and "3000000000" (out of int range) all fail and give defVal, as does a missing key.
     */
    public static int getIntOrDefault(ArrayMap<String, String> dataMap, String key, int defVal) {
        int val = defVal;
        String v = dataMap.get(key);
        if (v != null) {
            try {
                val = Integer.valueOf(v);
            } catch (Exception e) {
            }
        }
        return val;
    }

    public static String getStringOrEmpty(ArrayMap<String, String> dataMap, String key) {
        return getStringOrDefault(dataMap, key, "");
    }

    /**
     * A missing key, or a value that StringUtils.isEmpty rejects, returns defVal.
     */
    public static String getStringOrDefault(ArrayMap<String, String> dataMap, String key, String defVal) {
        String val = dataMap.get(key);
        if (!StringUtils.isEmpty(val)) {
            return val;
        }
        return defVal;
    }

    /**
     * Resolution code 2 gives 1920x1080 and 0 gives 640x480. Any other code, including 1 or a
     * negative value, gives 1280x720. A new array is returned on each call.
     */
    public static int[] getResolution(int res) {
        if (2 == res)//1920(1080P)
            return new int[]{1920, 1080};
        if (res == 0)//640(480P)
            return new int[]{640, 480};
        return new int[]{1280, 720}; //default 720P
    }

    /**
     * Sets cameraIndex to 2 when camNumIndex is 1 and to 1 otherwise, copies width and height from
     * descObj, and leaves payloadType and dataFormat at 1.
     */
    public static PreviewInfo buildDeviceConfig(Device dev, DeviceDesc descObj) {
        PreviewInfo config = new PreviewInfo();
        config.cameraIndex = dev.params.camNumIndex == 1 ? 2 : 1;
        config.width = descObj.getWidth();
        config.height = descObj.getHeight();
        config.payloadType =  1;
        StringUtils.isEmpty(dev.sp);
        if (dev.params.getCamCount(dev) > 1) {
            config.payloadType = 1;
        }

        config.dataFormat =  1;
        return config;
    }

    public static DeviceDesc normalizeDeviceInfo(Device device,DeviceDesc deviceDesc) {
        return deviceDesc;
    }


    /**
     * Returns null for empty text. Otherwise it returns a DeviceDesc that is always non-null:
     * absent keys keep their defaults, and a JSONException stops parsing at the failing key,
     * returning whatever fields were already set.
     */
    public static DeviceDesc parseDeviceDesc(String deviceDescTxt) {
        Logger.warn(TAG,"deviceDescTxt=\n"+deviceDescTxt);
        DeviceDesc descObj = null;
        if(!StringUtils.isEmpty(deviceDescTxt)) {
            descObj = new DeviceDesc();
            try {
                JSONObject obj = new JSONObject(deviceDescTxt);
                if (obj.has("uuid")) {
                    String value = obj.getString("uuid");
                    if (!StringUtils.isEmpty(value)) {
                        descObj.setUuid(value);
                    }
                }

                if (obj.has("product_type")) {
                    String value = obj.getString("product_type");
                    if (!StringUtils.isEmpty(value)) {
                        descObj.setProductType(value);
                    }
                }

                if (obj.has("match_app_type")) {
                    String value = obj.getString("match_app_type");
                    if (!StringUtils.isEmpty(value)) {
                        descObj.setMatchAppType(value);
                    }
                }

                if (obj.has("firmware_version")) {
                    String value = obj.getString("firmware_version");
                    if (!StringUtils.isEmpty(value)) {
                        descObj.setFirmwareVersion(value);
                    }
                }

                if (obj.has("device_type")) {
                    String value = obj.getString("device_type");
                    if (!StringUtils.isEmpty(value)) {
                        descObj.setDeviceType(value);
                    }
                }

                // Only the exact string "1" enables the flag; any other value that is present sets
                // it to false.
                if (obj.has("support_bumping")) {
                    String value = obj.getString("support_bumping");
                    if ("1".equals(value)) {
                        descObj.setSupportBumping(true);
                    } else {
                        descObj.setSupportBumping(false);
                    }
                }

                // "0" selects type 0, and any other present value selects 1.
                if (obj.has("rts_type")) {
                    String value = obj.getString("rts_type");
                    if ("0".equals(value)) {
                        descObj.setRtsType(0);
                    } else {
                        descObj.setRtsType(1);
                    }
                }

                // Only "0" and "1" are applied; any other value leaves the net type unchanged.
                if (obj.has("net_type")) {
                    String value = obj.getString("net_type");
                    if ("0".equals(value)) {
                        descObj.setNetType(0);
                    } else if ("1".equals(value)) {
                        descObj.setNetType(1);
                    }
                }

                if (obj.has("support_projection")) {
                    String value = obj.getString("support_projection");
                    if ("1".equals(value)) {
                        descObj.setSupportProjection(true);
                    } else {
                        descObj.setSupportProjection(false);
                    }
                }

                // getString returns the array's JSON text, which is parsed again. The result keeps
                // the source length, so empty items leave null slots: ["a","","b"] becomes {"a",
                // null, "b"}. The five array keys below follow the same rule.
                if (obj.has("forward_support")) {
                    String value = obj.getString("forward_support");
                    if (!StringUtils.isEmpty(value)) {
                        JSONArray jsonArray = new JSONArray(value);
                        String[] arrays = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String item = jsonArray.getString(i);
                            if (!StringUtils.isEmpty(item)) {
                                arrays[i] = item;
                            }
                        }
                        descObj.setForwardSupport(arrays);
                    }
                }

                if (obj.has("behind_support")) {
                    String value = obj.getString("behind_support");
                    if (!StringUtils.isEmpty(value)) {
                        JSONArray jsonArray = new JSONArray(value);
                        String[] arrays = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String item = jsonArray.getString(i);
                            if (!StringUtils.isEmpty(item)) {
                                arrays[i] = item;
                            }
                        }
                        descObj.setBehindSupport(arrays);
                    }
                }

                if (obj.has("rtsp_forward_support")) {
                    String value = obj.getString("rtsp_forward_support");
                    if (!StringUtils.isEmpty(value)) {
                        JSONArray jsonArray = new JSONArray(value);
                        String[] arrays = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String item = jsonArray.getString(i);
                            if (!StringUtils.isEmpty(item)) {
                                arrays[i] = item;
                            }
                        }
                        descObj.setRtspForwardSupport(arrays);
                    }
                }


                if (obj.has("rtsp_behind_support")) {
                    String value = obj.getString("rtsp_behind_support");
                    if (!StringUtils.isEmpty(value)) {
                        JSONArray jsonArray = new JSONArray(value);
                        String[] arrays = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String item = jsonArray.getString(i);
                            if (!StringUtils.isEmpty(item)) {
                                arrays[i] = item;
                            }
                        }
                        descObj.setRtspBehindSupport(arrays);
                    }
                }

                if (obj.has("forward_record_support")) {
                    String value = obj.getString("forward_record_support");
                    if (!StringUtils.isEmpty(value)) {
                        JSONArray jsonArray = new JSONArray(value);
                        String[] arrays = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String item = jsonArray.getString(i);
                            if (!StringUtils.isEmpty(item)) {
                                arrays[i] = item;
                            }
                        }
                        descObj.setForwardRecordSupport(arrays);
                    }
                }


                if (obj.has("behind_record_support")) {
                    String value = obj.getString("behind_record_support");
                    if (!StringUtils.isEmpty(value)) {
                        JSONArray jsonArray = new JSONArray(value);
                        String[] arrays = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String item = jsonArray.getString(i);
                            if (!StringUtils.isEmpty(item)) {
                                arrays[i] = item;
                            }
                        }
                        descObj.setBehindRecordSupport(arrays);
                    }
                }

                // app_list is a nested object. Here, unlike the arrays above, empty version
                // entries are dropped instead of kept as nulls, and the list is stored only when
                // at least one entry remains.
                if (obj.has("app_list")) {
                    String value = obj.getString("app_list");
                    if (!StringUtils.isEmpty(value)) {
                        JSONObject sub = new JSONObject(value);
                        if (sub.has("match_android_ver")) {
                            String androidVerJsonText = sub.getString("match_android_ver");
                            if (!StringUtils.isEmpty(androidVerJsonText)) {
                                JSONArray jsonArray = new JSONArray(androidVerJsonText);
                                List<String> androidVers = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String item = jsonArray.getString(i);
                                    if (!StringUtils.isEmpty(item)) {
                                        androidVers.add(item);
                                    }
                                }
                                if (androidVers.size() > 0) {
                                    // Sorting is by plain string order, not numeric order, so
                                    // ["10","9"] becomes ["9","10"] because '9' > '1'.
                                    Collections.sort(androidVers, (a, b) -> compareStrings(a, b));
                                    DeviceDesc.AndroidVerList  verList = new DeviceDesc.AndroidVerList();
                                    verList.setVersions(androidVers);
                                    descObj.setAndroidVerList( verList);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.logException(TAG, e);
            }
        }
        return descObj;
    }


    /** Orders strings descending. */
    public static int compareStrings(String s1, String s2) {
        // Uses String.compareTo with the sign reversed. For example, compareStrings("10","9")
        // returns 1, so "9" sorts first.
        if (s1.compareTo(s2) > 0) {
            return -1;
        } else if (s1.compareTo(s2) < 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns "" for an empty path, a path that is not an existing file, or an error before any
     * line is read; after a mid-file error it returns the lines read so far. The file is decoded
     * as UTF-8, and each line gets "\n" appended, so the result ends with a newline even if the
     * file does not.
     */
    public static String readFileText(String path) {
        if (StringUtils.isEmpty(path)) {
            return "";
        }
        String str = "";
        File file = new File(path);
        InputStreamReader inputStreamReader = null;
        try {
            if (file.isFile() && file.exists()) {
                inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String lineTxt = null;
                while ((lineTxt = bufferedReader.readLine()) != null) {
                    str += lineTxt + "\n";
                }
            } else {
                Logger.error(TAG, "Cannot find the specified file");
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        } finally {
            // Runs on every path and closes the reader along with its file stream; the reader is
            // still null when the file was never opened.
            IoUtils.closeQuietly(inputStreamReader);
        }
        return str;
    }
}
