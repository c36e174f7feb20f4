/*
 * Updates a camera over HTTP in three ordered steps. A config request first switches it into
 * firmware-update mode, and a failure there stops everything. uploadDevFw then posts the local
 * firmware file to the device's upload endpoint. The upload's onFinish sends a flash request, and
 * the outcome goes to onResult or onUpError. Start and progress events are passed to the caller's
 * listener unchanged.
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

public class Mstar833XUpdater {
    public static final String TAG = "Mstar833XUpdater";
    /**
     * Created on the first upload and reused by this instance; UpdateService makes a new instance
     * for each 833x update.
     */
    private FileUploader fwUploader;

    public boolean updateDev(final Device device, Version newVer, UploadListener listener) {
        // The same parser serves the mode request here and the flash request sent later from
        // onFinish.
        HttpCallback callback = new DefaultResponseParser();

        //1.send cmd for make device into update mode.
        String url = "http://" + device.ipAddrStr + "/cgi-bin/Config.cgi?action=set&property=UIMode&value=UPDATEFW";
        Logger.warn(TAG, "send url:" + url);
        ApiResponse rsp = SocCameraDetector.request(url, callback);
        // A failed mode switch ends the update with code 2 before any file is sent.
        if (!rsp.isSuccess()) {
            listener.onUpError(new UpdateException(2, "Make Camera into Update Firmware mode failed."));
            return false;
        }

        //2.upload file to device.
        try {
            uploadDevFw(device, newVer, new UploadListener2() {
                @Override
                public void onFinish(String filePath, String rsp) {
                    Logger.warn(TAG, "onFinish:" + filePath);
                    listener.onFinish(filePath, rsp);

                    //3.start to write flash
                    String flashUrl = "http://" + device.ipAddrStr + "/cgi-bin/FWupload.cgi?action=flash";
                    Logger.warn(TAG, "write flash:" + flashUrl);
                    // The flash request waits up to ten seconds (1000 * 10 ms); code 4114 is
                    // accepted as success along with a successful response.
                    ApiResponse flashRsp = SocCameraDetector.sendRequest(flashUrl, callback, 1000 * 10);
                    if (flashRsp.isSuccess() || flashRsp.code == 4114) {
                        listener.onResult(true, true);
                    } else {
                        listener.onUpError(new UpdateException(flashRsp.code, "write to flash failed."));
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
            // Exceptions thrown while setting up the upload are reported and make the method
            // return false. The boolean from uploadDevFw is not checked, so its own early failures
            // reach the listener but still end in true.
            listener.onUpError(e);
            return false;
        }
        return true;
    }

    /**
     * Fails with code 1 when the local file is missing and code 3 when there is no device router.
     * The router only supplies the file name, falling back to the local file's name, because the
     * URL is built from the device's IP address.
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

        String uploadUrl = "http://" + device.ipAddrStr + "/cgi-bin/FWupload.cgi";
        String fileName = deviceRouter.getUploadFilename(device, ver.getCategory());
        if (StringUtils.isEmpty(fileName)) {
            fileName = file.getName();
        }

        Logger.warn(TAG, "uploadUrl:" + uploadUrl);
        Logger.warn(TAG, "fileName:" + fileName);
        return fwUploader.uploadWithFileName(uploadUrl, fileName, file, listener);
    }
}
