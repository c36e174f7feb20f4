/*
 * Sends MStar camera commands by overriding the base device API sender, mostly through ApiCaller.
 * Most setters follow one pattern: store the new value in the Device model (status, params or
 * edogRadarParam), send the matching AbsApi command, and restore the old value when the reply code
 * is non-zero. Logon and logout first notify the UDP socket handler held by the camera service's
 * device router, then defer to the base class. SD card formatting is a long blocking sequence of
 * marking the state, sending, waiting, re-querying and posting a bus event. The simple-setting
 * calls share one mutable AbsApi.Config_Simple_Setting object, whose description is rewritten on
 * each call.
 */
package app.camera.mstar;

import android.text.TextUtils;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.model.DeviceStatus;
import com.dalterex.app.core.modules.camera.model.EdogRadarParam;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.transport.model.ApiResponse;
import app.api.ApiCaller;
import app.bytes.Logger;
import app.util.StringUtils;
import app.bytes.ThreadUtils;
import app.core.AppCore;
import app.detect.SettingItem;
import org.greenrobot.eventbus.EventBus;
import app.udp.UdpSocketHandler;

import org.json.JSONObject;

/**
 * For: Mstar UDP 交互.
 *
 */
public class MStarDevApiSender extends AbsDevApiSender {
    /**
     * Tag passed to Logger for the warnings written in this class.
     */
    public final String logTag = "MStarDevApiSender";

    /**
     * Resolved once from the SDK module registry in the constructor; logon and logout read its
     * deviceRouter at call time, so they see the router current at that moment.
     */
    public CameraService cameraService;
    public MStarDevApiSender() {
        cameraService = DalterexSDK.getModule(CameraService.class);
    }


    /**
     * The UDP handler is told about the logon before the base logon request is sent, and the base
     * response is returned unchanged; with no handler only the base logon runs.
     */
    @Override
    public ApiResponse logon(Device device) {
        UdpSocketHandler udpSocketHandler = cameraService.deviceRouter.udpSocketHandler;
        if (udpSocketHandler != null) {
            udpSocketHandler.onLogon();
        }

        return super.logon(device);
    }

    @Override
    public ApiResponse logout(Device device) {
        // Unlike logon, the router itself is null-checked here, so logout still reaches the base
        // class when no router is set.
        AbsDeviceRouter router = cameraService.deviceRouter;
        if (router != null) {
            UdpSocketHandler udpSocketHandler = router.udpSocketHandler;
            if (udpSocketHandler != null) {
                udpSocketHandler.onLogout();
            }
        }

        return super.logout(device);
    }


    /**
     * Sends two SD card status queries in order and returns only the first reply; the second reply
     * is discarded, so its failure never shows in the result.
     */
    @Override
    public ApiResponse sdcardPresentQuery(Device device) {
        ApiResponse response = ApiCaller.sendWithParam(device,
                AbsApi.DEV_SDCARD_STATUS_QUERY, null);

        ApiCaller.sendWithParam(device,
                AbsApi.DEV_SDCARD_STATUS_QUERY1, null);

        return response;
    }

    /**
     * isUserNameRequest selects both which value is validated and which command is sent, while the
     * JSON body always carries both username and password.
     */
    @Override
    public ApiResponse setDeviceAccount(Device device, String newUsername, String newPsw, boolean isUserNameRequest) {

        JSONObject jobj = new JSONObject();
        // A failed put is only logged, and the request still goes out with whatever fields were
        // added.
        try {
            jobj.put("username", newUsername);
            jobj.put("password", newPsw);
        } catch (Exception e) {
            Logger.w(logTag, e.toString());
        }

        // Only the field matching the request type must be non-empty. For example,
        // isUserNameRequest true with newUsername "" returns code -1 before anything is sent,
        // whatever newPsw holds.
        if ((isUserNameRequest && StringUtils.isEmpty(newUsername))
                || (!isUserNameRequest && StringUtils.isEmpty(newPsw))) {
            // 参数不合法
            return new ApiResponse(-1);
        }

        ApiResponse response = ApiCaller.sendWithParam(device,
                isUserNameRequest ? AbsApi.Manage_Wifi_Name : AbsApi.Manage_Wifi_Password,
                jobj);
        // The Wi-Fi restart is sent only after a successful change; its own reply is ignored, and
        // the caller gets the name/password response.
        if (response.isSuccess()) {
            // 重启wifi生效
            ApiCaller.send(device, AbsApi.Manage_Reboot_Wifi);
        }

        return response;
    }

    /**
     * Blocks the calling thread for at least 2 s, and for sp "OULI" up to about 12 s more, plus up
     * to a further 2 s on a retry, not counting request time.
     */
    @Override
    public ApiResponse setDeviceSdcardFormat(Device device, int formatMode) {
        DeviceStatus status = device.status;
        // The formatting flag and state are set before the send, so other readers see a format in
        // progress, and the previous state is kept so it can be restored on failure.
        status.sdcardFormatting = true;
        int sdcardStateBefore = status.sdcardState;
        status.sdcardState = DeviceStatus.SDCARD_FORMATING;
        ApiResponse response = ApiCaller.sendWithParam(device,
                AbsApi.Manage_Sdcard_Format, formatMode);
        // A reply whose lowercased message contains any of these substrings counts as failure
        // whatever its code, and the code is forced to -1.
        if (!TextUtils.isEmpty(response.message)
                && (response.message.toLowerCase().contains("sd card error")
                    || response.message.toLowerCase().contains("no sd card")
                    || response.message.toLowerCase().contains("error"))) {
            response.code = -1;
            status.sdcardFormatting = false;
            // The old state is restored only if the state still reads formatting, so a value
            // written elsewhere during the send is kept.
            if (status.sdcardState == DeviceStatus.SDCARD_FORMATING) {
                status.sdcardState = sdcardStateBefore;
            }
            return response;
        }
        // Only devices whose sp equals "OULI", ignoring case, poll for completion; other devices
        // go straight to the fixed 2 s wait.
        if ("OULI".equalsIgnoreCase(device.sp)) {
            // 等待格式化完成, 最多12s
            int waitTime = 12000;
            // Polls every 500 ms, at most 24 times (12000 / 500), and stops early once something
            // else moves sdcardState off SDCARD_FORMATING.
            while (waitTime > 0 && device.status.sdcardState == DeviceStatus.SDCARD_FORMATING) {
                waitTime -= 500;
                ThreadUtils.sleep(500L);
            }
            // On timeout the state is forced to SDCARD_INIT_OK and a warning is logged, so the
            // later check does not fail on a stuck state.
            if (device.status.sdcardState == DeviceStatus.SDCARD_FORMATING) {
                device.status.sdcardState = DeviceStatus.SDCARD_INIT_OK;
                Logger.w(logTag, "format time out 12s.");
            }
        }

        // 等待相机应答
        ThreadUtils.sleep(2000L);
        // Used space is cleared before the base info is fetched again; the result of
        // getDeviceBaseinfo is not checked.
        device.params.sdUsed = 0L;

        getDeviceBaseinfo(device);

        // Only a failed first presence query earns one retry after 2 s, and the retry's result is
        // ignored.
        if (!sdcardPresentQuery(device).isSuccess()) {
            // 检查是否有tf卡
            ThreadUtils.sleep(2000L);
            sdcardPresentQuery(device);
        }

        // 通知更新sdcard状态
        EventBus.getDefault().post(new CameraEBusMsg<>(263169, device));

        // Any state still reading formatting after the refresh is settled to SDCARD_INIT_OK and
        // logged.
        if (device.status.sdcardState == DeviceStatus.SDCARD_FORMATING) {
            device.status.sdcardState = DeviceStatus.SDCARD_INIT_OK;
            Logger.w(logTag, "format sdcard state no result");
        }

        // The final code comes from the device state, not the reply: 0 only when sdcardState is
        // SDCARD_INIT_OK, otherwise -1. The message of the format reply is kept.
        response.code = device.status.sdcardState == DeviceStatus.SDCARD_INIT_OK ? 0 : -1;
        // The flag is cleared last on this path, matching the early-failure branch above, so every
        // return after the flag is set leaves it false.
        device.status.sdcardFormatting = false;

        return response;
    }

    @Override
    public ApiResponse setInputSimpleItemAction(SettingItem item, Device device, String value) {
        // Unlike setSimpleItemAction, item.key is sent as is with no prefix stripped. This also
        // overwrites the shared Config_Simple_Setting description, and inputValue changes only on
        // success.
        AbsApi.Config_Simple_Setting.description = String.format("set&property=%s&value=%s", item.key, value);
        // No cmdMap beginChange or commitChange happens here, unlike setSimpleItemAction, and the
        // reply is returned unchanged.
        ApiResponse response = ApiCaller.send(device, AbsApi.Config_Simple_Setting);
        if (response.isSuccess()) {
            item.inputValue = value;
        }

        return response;
    }

    @Override
    public ApiResponse setIntoScreenSaverDuration(Device device, int duration) {
        // The duration is not passed to ApiCaller.send, only written into device.params before the
        // call; a non-zero reply code puts the previous value back.
        DeviceParamInfo paramInfo = device.params;
        int temp = paramInfo.screenDormant;
        paramInfo.screenDormant = duration;
        ApiResponse response = ApiCaller.send(device, AbsApi.Config_Device_ScreenLight);
        if (response.code != 0) {
            device.params.screenDormant = temp;
        }

        return response;

    }

    @Override
    public ApiResponse setMediaRecordStatus(Device device, boolean isOpen) {
        // When realtime stream config says recording cannot be controlled, a fresh default
        // ApiResponse is returned and nothing is sent.
        if (!AppCore.getInstance().configHelper.getRealtimeStream(device).canControlRecord()) {
            return new ApiResponse();
        }
        // The status query's reply is ignored; the decision that follows rests only on
        // device.recordInfo.isStarted.
        getMediaRecordStatus(device);
        // The base request is sent only when the wanted state differs from isStarted; for example,
        // isOpen true while already started returns a default response without sending.
        if (isOpen != device.recordInfo.isStarted) {
            return super.setMediaRecordStatus(device, isOpen);
        } else {
            return new ApiResponse();
        }
    }

    @Override
    public ApiResponse setNormalItemAction(int needHandleItemId, Device device, int param) {
        ApiResponse response;
        switch (needHandleItemId) {
            case 301:
                EdogRadarParam edogRadarParam = device.edogRadarParam;
                int tempPara = edogRadarParam.radarMode;
                edogRadarParam.radarMode = param;
                // For example, id 301 with param 2: radarMode becomes 2 and Alarm_RadarMode is
                // sent; a reply code of 1 puts radarMode back to its earlier value.
                response = ApiCaller.send(device, AbsApi.Alarm_RadarMode);
                if (response.code != 0) {
                    edogRadarParam.radarMode = tempPara;
                }
                break;
            case 302:
                edogRadarParam = device.edogRadarParam;
                tempPara = edogRadarParam.highwaySpeedLimit;
                edogRadarParam.highwaySpeedLimit = param;
                response = ApiCaller.send(device, AbsApi.Alarm_HighwaySpeedLimit);
                if (response.code != 0) {
                    edogRadarParam.highwaySpeedLimit = tempPara;
                }
                break;

            case 303:
                edogRadarParam = device.edogRadarParam;
                tempPara = edogRadarParam.city1SpeedLimit;
                edogRadarParam.city1SpeedLimit = param;
                response = ApiCaller.send(device, AbsApi.Alarm_City1SpeedLimit);
                if (response.code != 0) {
                    edogRadarParam.city1SpeedLimit = tempPara;
                }
                break;
            case 304:
                edogRadarParam = device.edogRadarParam;
                tempPara = edogRadarParam.city2SpeedLimit;
                edogRadarParam.city2SpeedLimit = param;
                response = ApiCaller.send(device, AbsApi.Alarm_City2SpeedLimit);
                if (response.code != 0) {
                    edogRadarParam.city2SpeedLimit = tempPara;
                }
                break;
            case 305:
                edogRadarParam = device.edogRadarParam;
                tempPara = edogRadarParam.radarSpeedLimit;
                edogRadarParam.radarSpeedLimit = param;
                response = ApiCaller.send(device, AbsApi.Alarm_RadarSpeedLimit);
                if (response.code != 0) {
                    edogRadarParam.radarSpeedLimit = tempPara;
                }
                break;

            case 306:
                edogRadarParam = device.edogRadarParam;
                tempPara = edogRadarParam.radarMuteSpeed;
                edogRadarParam.radarMuteSpeed = param;
                response = ApiCaller.send(device, AbsApi.Alarm_RadarMuteSpeed);
                if (response.code != 0) {
                    edogRadarParam.radarMuteSpeed = tempPara;
                }
                break;

            case 307:
                edogRadarParam = device.edogRadarParam;
                tempPara = edogRadarParam.radarOffSpeed;
                edogRadarParam.radarOffSpeed = param;
                response = ApiCaller.send(device, AbsApi.Alarm_RadarOffSpeed);
                if (response.code != 0) {
                    edogRadarParam.radarOffSpeed = tempPara;
                }
                break;

            case 308:
                edogRadarParam = device.edogRadarParam;
                tempPara = edogRadarParam.area;
                edogRadarParam.area = param;
                response = ApiCaller.send(device, AbsApi.Alarm_AREA);
                if (response.code != 0) {
                    edogRadarParam.area = tempPara;
                }
                break;

            case 309:
                edogRadarParam = device.edogRadarParam;
                tempPara = edogRadarParam.overspeedOffset;
                edogRadarParam.overspeedOffset = param;
                response = ApiCaller.send(device, AbsApi.Alarm_OverspeedOffset);
                if (response.code != 0) {
                    edogRadarParam.overspeedOffset = tempPara;
                }
                break;

            // The base class handles every id not listed above, and its response is returned
            // directly without passing through the return below.
            default:
                return super.setNormalItemAction(needHandleItemId, device, param);

        }
        return response;
    }

    @Override
    public ApiResponse setNormalSwitchAction(int needHandleItemId, Device p, boolean param) {
        ApiResponse response;
        switch (needHandleItemId) {
            case 401:
                EdogRadarParam edogRadarParam = p.edogRadarParam;
                int tempPara = edogRadarParam.autoMute;
                // For example, id 401 with param false sets autoMute to 0 and sends
                // Alarm_AutoMute; a non-zero code restores the previous int, which may be neither
                // 0 nor 1.
                edogRadarParam.autoMute = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_AutoMute);
                if (response.code != 0) {
                    edogRadarParam.autoMute = tempPara;
                }
                break;
            case 402:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.humanVoice;
                edogRadarParam.humanVoice = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_HumanVoice);
                if (response.code != 0) {
                    edogRadarParam.humanVoice = tempPara;
                }
                break;
            case 403:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.extraMute;
                edogRadarParam.extraMute = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_ExtraMute);
                if (response.code != 0) {
                    edogRadarParam.extraMute = tempPara;
                }
                break;
            case 404:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.demoMode;
                edogRadarParam.demoMode = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_DemoMode);
                if (response.code != 0) {
                    edogRadarParam.demoMode = tempPara;
                }
                break;
            case 405:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.speedCam;
                edogRadarParam.speedCam = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_SpeedCam);
                if (response.code != 0) {
                    edogRadarParam.speedCam = tempPara;
                }
                break;
            // GPS
            case 406:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.gps;
                edogRadarParam.gps = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_GPS);
                if (response.code != 0) {
                    edogRadarParam.gps = tempPara;
                }
                break;
            // XBAND
            case 407:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.xband;
                edogRadarParam.xband = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_XBand);
                if (response.code != 0) {
                    edogRadarParam.xband = tempPara;
                }
                break;
            // KBAND
            case 408:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.kband;
                edogRadarParam.kband = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_Kband);
                if (response.code != 0) {
                    edogRadarParam.kband = tempPara;
                }
                break;
            // LASER
            case 409:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.laser;
                edogRadarParam.laser = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_Laser);
                if (response.code != 0) {
                    edogRadarParam.laser = tempPara;
                }
                break;
            case 410:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.kris;
                edogRadarParam.kris = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_KRIS);
                if (response.code != 0) {
                    edogRadarParam.kris = tempPara;
                }
                break;
            case 412:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.binar;
                edogRadarParam.binar = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_BINAR);
                if (response.code != 0) {
                    edogRadarParam.binar = tempPara;
                }
                break;
            case 413:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.cordon;
                edogRadarParam.cordon = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_CORDON);
                if (response.code != 0) {
                    edogRadarParam.cordon = tempPara;
                }
                break;
            case 414:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.krechet;
                edogRadarParam.krechet = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_KRECHET);
                if (response.code != 0) {
                    edogRadarParam.krechet = tempPara;
                }
                break;
            case 415:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.robot;
                edogRadarParam.robot = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_ROBOT);
                if (response.code != 0) {
                    edogRadarParam.robot = tempPara;
                }
                break;
            case 416:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.radis;
                edogRadarParam.radis = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_RADIS);
                if (response.code != 0) {
                    edogRadarParam.radis = tempPara;
                }
                break;
            case 417:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.vizir;
                edogRadarParam.vizir = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_VIZIR);
                if (response.code != 0) {
                    edogRadarParam.vizir = tempPara;
                }
                break;
            case 418:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.arena;
                edogRadarParam.arena = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_ARENA);
                if (response.code != 0) {
                    edogRadarParam.arena = tempPara;
                }
                break;
            case 419:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.skat;
                edogRadarParam.skat = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_SKAT);
                if (response.code != 0) {
                    edogRadarParam.skat = tempPara;
                }
                break;
            case 420:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.oskon;
                edogRadarParam.oskon = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_OSKON);
                if (response.code != 0) {
                    edogRadarParam.oskon = tempPara;
                }
                break;
            case 421:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.cyclope;
                edogRadarParam.cyclope = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_CYCLOPE);
                if (response.code != 0) {
                    edogRadarParam.cyclope = tempPara;
                }
                break;
            case 422:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.vocord;
                edogRadarParam.vocord = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_VOCORD);
                if (response.code != 0) {
                    edogRadarParam.vocord = tempPara;
                }
                break;
            case 423:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.cw;
                edogRadarParam.cw = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_CW);
                if (response.code != 0) {
                    edogRadarParam.cw = tempPara;
                }
                break;
            case 424:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.sokol;
                edogRadarParam.sokol = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_SOKOL);
                if (response.code != 0) {
                    edogRadarParam.sokol = tempPara;
                }
                break;
            case 425:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.poliscan;
                edogRadarParam.poliscan = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_POLISCAN);
                if (response.code != 0) {
                    edogRadarParam.poliscan = tempPara;
                }
                break;
            case 426:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.lisd;
                edogRadarParam.lisd = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_LISD);
                if (response.code != 0) {
                    edogRadarParam.lisd = tempPara;
                }
                break;
            case 427:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.amata;
                edogRadarParam.amata = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_AMATA);
                if (response.code != 0) {
                    edogRadarParam.amata = tempPara;
                }
                break;
            case 428:
                edogRadarParam = p.edogRadarParam;
                tempPara = edogRadarParam.strelka;
                edogRadarParam.strelka = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Alarm_Strelka);
                if (response.code != 0) {
                    edogRadarParam.strelka = tempPara;
                }
                break;

            // The last two switches change recording settings in device.params rather than
            // edogRadarParam, and they use the Config_Video commands.
            case 429:
                DeviceParamInfo params = p.params;
                tempPara = params.emerRecSwitch;
                params.emerRecSwitch = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Config_Video_Emer_Rec);
                if (response.code != 0) {
                    params.emerRecSwitch = tempPara;
                }
                break;
            case 430:
                params = p.params;
                tempPara = params.timestampSwitch;
                params.timestampSwitch = param ? 1 : 0;
                response = ApiCaller.send(p, AbsApi.Config_Video_timestamp);
                if (response.code != 0) {
                    params.timestampSwitch = tempPara;
                }
                break;
            default:
                // Unlisted ids return the base result directly, so the rollback pattern above does
                // not apply to them.
                return super.setNormalSwitchAction(needHandleItemId, p, param);

        }
        return response;
    }

    @Override
    public ApiResponse setSimpleItemAction(int needHandleItemId, Device device, int param) {
        // The item is looked up in the shared setting table by id. beginChange runs whenever
        // cmdMap exists, but commitChange and the currentIndex update happen only after a
        // successful reply.
        SettingItem item = (SettingItem) DalterexSDK.settingTable.getItemMap().get(needHandleItemId);

        if (device.cmdMap != null) {
            device.cmdMap.beginChange(item);
        }

        //get the value string
        String value = item.getType() == 1 ?  item.formatValue(param) : item.options[param];
        // strip the "Camera.Menu." prefix to get the api property name
        String name = item.key.startsWith("Camera.Menu.")
                ?  item.key.substring(12)
                :  item.key;
        // For type 1 the value is formatted from param; otherwise param is an index and must lie
        // within item.options. "Camera.Menu." is 12 characters, so substring(12) leaves the
        // property name. For example, key "Camera.Menu.Beep" with value "on" gives
        // "set&property=Beep&value=on".
        String arg = String.format("set&property=%s&value=%s", name,value);

        // The request is carried by the shared AbsApi.Config_Simple_Setting object, whose description is
        // overwritten just before the send. The send must follow directly so it goes out with this
        // argument.
        AbsApi.Config_Simple_Setting.description = arg;
        ApiResponse response = ApiCaller.send(device, AbsApi.Config_Simple_Setting);
        if(response.isSuccess()){
            // currentIndex is updated to the raw param and committed only on success; after a
            // failure, cmdMap has had beginChange with no matching commitChange.
            item.currentIndex = param;

            if (device.cmdMap != null) {
                device.cmdMap.commitChange(item);
            }
        }
        return response;
    }

    /**
     * Returns the record status reply as is; setMediaRecordStatus sends this before deciding
     * whether to switch.
     */
    @Override
    public ApiResponse getMediaRecordStatus(Device device) {
        return ApiCaller.send(device, AbsApi.Media_Video_GetRecordStatus);
    }

    /**
     * Adds nothing to the base behaviour and returns the base result unchanged.
     */
    @Override
    public ApiResponse getUpdateUploadUrl(Device device) {
        return super.getUpdateUploadUrl(device);
    }
}
