/*
 * Asks the update server which newer packages exist for the phone app and for each connected
 * device's firmware, e-dog and radar parts. getVersionInfos builds model and version pairs from
 * the app info and the camera module's device list. queryVersion turns that list into a JSON body,
 * adding region and use type to each entry, then posts it and parses the reply into Version
 * objects. A null result means the call threw or the parsed reply code was not 200. An empty list
 * means the server answered 200 with no data.
 */
package com.dalterex.app.core.modules.update.db;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.bytes.Logger;
import app.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiUrls;
import api.RemoteFileHelper;

import app.transport.http.HttpRequest;

public class UpdateNao {
    private static final String TAG = "UpdateNao";

    public UpdateNao(){
    }

    /**
     * 获取手机apk版本、当前连接的设备版本信息
     */
    private List<Version> getVersionInfos(){
        // The app's own entry is added first and unconditionally, so the returned list is never
        // empty, even with no device connected.
        List<Version> versionInfos = new ArrayList<>();
        // 软件版本信息
        Version version = new Version();
        version.setModel(DalterexSDK.appMode.getModel());
        version.setVersion(ConfigMgr.appInfo.appVersion);
        versionInfos.add(version);

        // 已连接设备的版本信息
        List<Device> cameraInfos = DalterexSDK.getModule(CameraService.class).getDeviceList();
        // A null or empty device list leaves the app entry as the only item.
        if (cameraInfos != null && cameraInfos.size() > 0) {
            String umodel;
            for (Device device : cameraInfos) {
                // A device whose version string starts with "MUFU_" is skipped entirely, so none
                // of its three parts is reported.
                if(device.getVersion() != null && device.getVersion().startsWith("MUFU_")){
                    continue;
                }
                //固件版本
                umodel = UpdateService.makeUpdateDeviceUmodel(device);
                // The entry needs both a non-empty umodel and a non-empty getVersion(), but the
                // version it records comes from getOtaVersion().
                if(!StringUtils.isEmpty(umodel) && !StringUtils.isEmpty(device.getVersion())) {
                    version = new Version();
                    version.setModel(umodel);
                    version.setVersion(device.getOtaVersion());
                    versionInfos.add(version);
                }

                //电子狗版本
                umodel = UpdateService.makeUpdateEdogUmodel(device);
                if(!StringUtils.isEmpty(umodel) && !StringUtils.isEmpty(device.getEdogVersion())) {
                    version = new Version();
                    version.setModel(umodel);
                    version.setVersion(device.getEdogVersion());
                    versionInfos.add(version);
                }
                //雷达版本
                umodel = UpdateService.makeUpdateRadarUmodel(device);
                if(!StringUtils.isEmpty(umodel) && !StringUtils.isEmpty(device.getRadarVersion())) {
                    version = new Version();
                    version.setModel(umodel);
                    version.setVersion(device.getRadarVersion());
                    versionInfos.add(version);
                }
            }
        }
        return versionInfos;
    }

    /**
     * 检查app升级、设备固件升级、电子狗升级、雷达升级
     */
    public List<Version> queryVersion(){
        // Reports the current app and the connected devices, with the same null and empty-list
        // results as the overload below.
        List<Version> versionInfos = getVersionInfos();
        return queryVersion(versionInfos);
    }

    /**
     * 检查app升级、设备固件升级、电子狗升级、雷达升级
     */
    public List<Version> queryVersion(List<Version> versionInfos){
        String url;
        String param = null;
        int rsp;
        HttpRequest httpRequest;

        // The request is created outside the try block, so an exception from HttpRequest.create is
        // not caught here and reaches the caller.
        url = ApiUrls.SERVER + ApiUrls.QUERY_VERSION;
        httpRequest = HttpRequest.create(url);
        httpRequest.setContentType("application/json");

        try {
            JSONArray dataArray = new JSONArray();
            // Every entry gets the same region and useType from UpdateService, read again on each
            // pass; the Version object's own useType field is not sent.
            for(Version v : versionInfos) {
                JSONObject dataObject = new JSONObject();
                dataObject.put("model", v.getModel());
                dataObject.put("region", UpdateService.getUpdateRegion());
                dataObject.put("version", v.getVersion());
                dataObject.put("useType", UpdateService.getUpdateType());
                dataArray.put(dataObject);
            }

            // The body has the shape {"data":[{"model","region","version","useType"},...]}.
            JSONObject rspObject = new JSONObject();
            rspObject.put("data", dataArray);

            param = rspObject.toString();
            httpRequest.send(param);

            rsp = httpRequest.code();
            String rbody = httpRequest.body();
            // RemoteFileHelper.parse maps the HTTP status and body to a code plus data, with
            // Version.class as the entry type. Only that parsed code, not the raw status, decides
            // success below.
            RemoteFileHelper response = RemoteFileHelper.parse(rsp, rbody, Version.class);
            // Logs the URL, the request body, the HTTP status and the reply body whenever parsing
            // returns without throwing.
            Logger.warn(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param, rsp, rbody));
            // Any other parsed code falls through to return null, the same result as an exception.
            if(response.code == 200){
                if(response.data != null) {
                    return (List<Version>) response.data;
                } else {
                    // A 200 reply without data becomes an empty list, which callers can tell apart
                    // from the null failure result.
                    return Collections.emptyList();
                }
            }

        } catch (Exception err) {
            // Exceptions from building the JSON, sending or parsing are logged here and not
            // rethrown.
            Logger.error(TAG, err);
        }
        return null;
    }

}
