/*
 * Updates a camera with two config requests around a file upload. The first request sends the new
 * version and size, and a refusal stops the update with code 2. uploadDevFw then posts the file to
 * the device's upload action. The upload's onFinish sends OTAUpdate with value 1 to start the
 * install. Start, progress and error events go straight to the caller's listener, and success is
 * reported as onResult(true, true).
 */
package com.dalterex.app.core.modules.update.service.custom;

import listener.UploadListener;
import listener.UploadListener2;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.UpdateException;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.libs.transport.model.ApiResponse;

import app.detect.SocCameraDetector;
import app.download.FileUploader;
import app.bytes.Logger;
import app.error.CodedException;
import app.util.StringUtils;

import app.transport.parser.HttpCallback;

import app.transport.parser.DefaultResponseParser;

import java.io.File;

public class MstarV2Updater {
    public static final String TAG = "MstarV2Updater";
    private FileUploader fwUploader;

    public boolean updateDev(final Device device, Version newVer, UploadListener listener) {
        HttpCallback callback = new DefaultResponseParser();

        // For example, version "2.0" and size 1048576 give "2.0:1048576", which is appended to the
        // query string as is.
        String value = newVer.version + ":" + newVer.size;
        String url = "http://" + device.ipAddrStr + "/cgi-bin/Config.cgi?action=set&property=OTAUpdate&value=" + value;
        Logger.warn(TAG, "send url:" + url);
        ApiResponse rsp = SocCameraDetector.request(url, callback);
        // If the device refuses the version info, no upload is made.
        if (!rsp.isSuccess()) {
            listener.onUpError(new UpdateException(2, "uplode ver info to device failed."));
            return false;
        }

        try {
            uploadDevFw(device, newVer, new UploadListener2() {
                @Override
                public void onFinish(String filePath, String rsp) {
                    Logger.warn(TAG, "onFinish:" + filePath);
                    listener.onFinish(filePath, rsp);

                    String flashUrl = "http://" + device.ipAddrStr + "/cgi-bin/Config.cgi?action=set&property=OTAUpdate&value=1";
                    Logger.warn(TAG, "start ota:" + flashUrl);
                    // The start request waits up to ten seconds (1000 * 10 ms); code 4114 counts
                    // as success along with a successful response.
                    ApiResponse flashRsp = SocCameraDetector.sendRequest(flashUrl, callback, 1000 * 10);
                    if (flashRsp.isSuccess() || flashRsp.code == 4114) {
                        listener.onResult(true, true);
                    } else {
                        listener.onUpError(new UpdateException(flashRsp.code, "start ota cmd failed."));
                    }
                }

                @Override
                public void onStart(long totalSize) {
                    listener.onStart(totalSize);
                }

                @Override
                public void onUploadSize(long count) {
                    listener.onUploadSize(count);

                }

                @Override
                public void onUpError(Exception e) {
                    listener.onUpError(e);
                }
            });
        } catch (Exception e) {
            // Setup exceptions give false; failures that uploadDevFw reports itself go to the
            // listener while this method still returns true.
            listener.onUpError(e);
            return false;
        }
        return true;
    }

    /**
     * Code 1 means the local file is missing and code 3 means there is no device router. The
     * router only supplies the upload file name, falling back to the local file's name.
     */
    private boolean uploadDevFw(final Device device, Version ver, UploadListener2 listener) throws CodedException {
        if (fwUploader == null) {
            fwUploader = new FileUploader();
        }

        final File file = new File(ver.localPath);
        if (!file.exists()) {
            listener.onUpError(new UpdateException(1, "the upload file is not exist."));
            return false;
        }

        AbsDeviceRouter deviceRouter = DalterexSDK.getModule(CameraService.class).deviceRouter;
        if (deviceRouter == null) {
            listener.onUpError(new UpdateException(3, "the upload url is empty."));
            return false;
        }

        // The upload URL comes from the device's IP address alone, not from the router.
        String uploadUrl = "http://" + device.ipAddrStr + "/action/upload";
        String fileName = deviceRouter.getUploadFilename(device, ver.getCategory());
        if (StringUtils.isEmpty(fileName)) {
            fileName = file.getName();
        }

        Logger.warn(TAG, "uploadUrl:" + uploadUrl);
        Logger.warn(TAG, "fileName:" + fileName);
        return fwUploader.uploadWithFileName(uploadUrl, fileName, file, listener);
    }
}
