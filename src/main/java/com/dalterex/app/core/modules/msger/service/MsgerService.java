package com.dalterex.app.core.modules.msger.service;

import android.content.Context;

import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.msger.db.FeedbackNao;

import org.json.JSONObject;

import api.ApiUrls;
import app.bytes.Logger;
import app.bytes.NamedThread;
import app.transport.http.HttpRequest;

/**
 * Messages between the app and its server (ApiUrls.SERVER): feedback and its issue types, and the
 * report of this phone and its cameras (terminal infos).
 */
public class MsgerService extends AbsService {
    /** POST {imei, model, version, phone, cameras}; 200 when stored */
    public static final String PATH_TERMINAL_PUSH = "/terminal/push";

    public FeedbackNao feedbackNao;

    /**
     * Set once the terminal infos reached the server in this run of the app.
     */
    private volatile boolean terminalInfosPushed = false;
    private volatile boolean pushing = false;

    public MsgerService(Context context) {
        super(context);
    }

    @Override
    public void init() {
        feedbackNao = new FeedbackNao();
    }

    @Override
    public void initDelay() {
    }

    /**
     * After the service is usable: the issue types are fetched, so the feedback screen finds them
     * without going to the network.
     */
    @Override
    public void initInnerDelay() {
        feedbackNao.getFeedbackTypes(true);
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Reports this phone and its cameras to the server on a worker thread: once per run of the
     * app, or again when force is set. A push already under way is not doubled.
     */
    public void asyncPushTerminalInfos(boolean force) {
        if (pushing || (terminalInfosPushed && !force)) {
            return;
        }
        pushing = true;
        new NamedThread("MsgerService_pushTerminalInfos") {
            @Override
            public void vrun() {
                terminalInfosPushed = pushTerminalInfos() || terminalInfosPushed;
            }

            @Override
            public void onEnd() {
                pushing = false;
            }
        }.start();
    }

    private boolean pushTerminalInfos() {
        String url = ApiUrls.SERVER + PATH_TERMINAL_PUSH;
        try {
            PhoneService phoneService = DalterexSDK.getModule(PhoneService.class);
            CameraService cameraService = DalterexSDK.getModule(CameraService.class);
            JSONObject param = new JSONObject();
            param.put("imei", phoneService.getImei());
            param.put("model", DalterexSDK.appMode.getModel());
            param.put("version", ConfigMgr.appInfo.appVersion);
            param.put("phone", phoneService.getPhoneInfo());
            if (cameraService != null && cameraService.getDeviceList() != null) {
                param.put("cameras", cameraService.getCamerasInfo());
            }

            HttpRequest httpRequest = HttpRequest.create(url);
            httpRequest.setContentType("application/json");
            httpRequest.send(param.toString());
            int rsp = httpRequest.code();
            Logger.warn(TAG, String.format("url:%s|rsp:%s", url, rsp));
            return rsp == 200;
        } catch (Exception err) {
            Logger.error(TAG, err);
        }
        return false;
    }
}
