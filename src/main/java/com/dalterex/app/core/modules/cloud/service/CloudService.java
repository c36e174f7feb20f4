package com.dalterex.app.core.modules.cloud.service;

import android.content.Context;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceCloud;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.List;

import api.ApiUrls;
import api.RemoteFileHelper;
import app.bytes.Logger;
import app.transport.http.HttpRequest;
import app.util.StringUtils;
import app.util.UrlUtils;

/**
 * The cloud record of a camera (品牌、型号、图标 ...) from the app's server (ApiUrls.SERVER): when a
 * camera connects, its record is fetched and stored (CameraService.devCloudDao), its logo
 * downloaded to StorageMgr.APP_SKIN_RES_PATH, and message 265730 tells the camera tab to show it.
 */
public class CloudService extends AbsService {

    /** POST {uuid, brand, model}; answers {"data": {uuid, model, brand, devLogoPath, bigDevLogoPath, ...}} */
    public static final String PATH_DEVICE_CLOUD = "/device/cloud";

    public CloudService(Context context) {
        super(context);
    }

    @Override
    public void init() {
    }

    @Override
    public void initDelay() {
    }

    @Override
    public void onDestroy() {
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDeviceMsgReceive(CameraEBusMsg msg) {
        // 263425: a camera is connected.
        if (msg.msgId == 263425 && msg.param instanceof Device) {
            syncDeviceCloud((Device) msg.param);
        }
    }

    private void syncDeviceCloud(Device dev) {
        if (StringUtils.isEmpty(dev.devUuid)) {
            return;
        }
        String url = ApiUrls.SERVER + PATH_DEVICE_CLOUD;
        try {
            JSONObject param = new JSONObject();
            param.put("uuid", dev.devUuid);
            param.put("brand", dev.brand);
            param.put("model", dev.model);

            HttpRequest httpRequest = HttpRequest.create(url);
            httpRequest.setContentType("application/json");
            httpRequest.send(param.toString());
            int rsp = httpRequest.code();
            String rbody = httpRequest.body();
            Logger.warn(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param, rsp, rbody));
            RemoteFileHelper response = RemoteFileHelper.parse(rsp, rbody, DeviceCloud.class);
            if (response.code != 200 || response.data == null || ((List<?>) response.data).isEmpty()) {
                return;
            }

            DeviceCloud devCloud = (DeviceCloud) ((List<?>) response.data).get(0);
            if (StringUtils.isEmpty(devCloud.uuid)) {
                devCloud.uuid = dev.devUuid;
            }
            CameraService cameraService = DalterexSDK.getModule(CameraService.class);
            DeviceCloud stored = cameraService.devCloudDao.getByDeviceCloudUuid(devCloud.uuid);
            // The row is the stored one of this uuid, or a new one; never an id from the server.
            devCloud.setId(stored != null ? stored.getId() : (Long) null);
            devCloud.makeLocalPath();
            cameraService.devCloudDao.save(devCloud);

            String remote = devCloud.makeRemotePath();
            if (devCloud.isLocalExist() == null && !StringUtils.isEmpty(remote)
                    && !UrlUtils.download(remote, devCloud.localPath)) {
                return;
            }
            EventBus.getDefault().post(new CameraEBusMsg<>(265730, devCloud));
        } catch (Exception err) {
            Logger.error(TAG, err);
        }
    }
}
