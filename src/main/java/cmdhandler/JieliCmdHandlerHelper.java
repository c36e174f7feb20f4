/*
 * Copies one status or setting that a camera reports into the local Device, chosen by the command
 * name: each case reads its own key or keys from the argument map and stores the raw number, a
 * remapped number, or an entry or position from the device's option lists. Command names with no
 * case change nothing beyond the log line. Some cases parse args.get results directly with
 * Integer.parseInt or Long.parseLong, so a missing or non-numeric value there throws; the others
 * read through JieliUtils. Two cases act beyond the Device: one writes the static heartbeat
 * period, and one starts or stops thumbnail work through singletons.
 */
package cmdhandler;

import androidx.collection.ArrayMap;

import com.jieli.lib.dv.control.player.VideoThumbnail;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.camera.service.HeartbeatMgr;

import java.util.List;

import app.bytes.Logger;
import app.bytes.NamedThread;

import app.jieli.JieLiDevApiSender;
import app.jieli.JieliManager;
import app.jieli.JieliUtils;

/**
 * <p>接收命令
 * <p>
 * 接收获取命令好设置命令的处理
 */
public class JieliCmdHandlerHelper {
    public static final String TAG = "JieliCmdHandlerHelper";

    /**
     * ParamCmdHandler calls this from both of its paths. The command name must be non-null,
     * because a switch on a null String throws NullPointerException.
     */
    public void handleCommand(final Device localDevice, String command, ArrayMap<String, String> args) {
        // Logging dereferences localDevice first, so a null device fails here before any case
        // runs.
        Logger.w(TAG, "dev："+localDevice.deviceName+",handleSynMsg: " + command);
        switch (command) {
            case "SD_STATUS": {
                // Only an "online" value of exactly "1" gives state 0, and any other value gives
                // 2. An absent key makes equals throw NullPointerException on the null returned by
                // get.
                localDevice.status.sdcardState = args.get("online").equals("1") ? 0 : 2;
                break;
            }
            case "TF_CAP": {
                // parseLong makes these products long arithmetic, so large counts don't overflow:
                // a total of 32000 becomes 32000 × 1024 × 1024 = 33554432000.
                localDevice.sdCapacity = Long.parseLong(args.get("total")) * 1024 * 1024;
                localDevice.params.sdFree = Long.parseLong(args.get("left")) * 1024 * 1024;
                break;
            }
            case "LIGHT_FRE": {
                // This case parses args.get directly, so an absent "fre" key throws
                // NumberFormatException.
                localDevice.params.antiFlicker = Integer.parseInt(args.get("fre"));
                break;
            }
            case "KEY_VOICE": {
                localDevice.params.toneSwitch = Integer.parseInt(args.get("kvo"));
                break;
            }
            case "GRA_SEN": {
                localDevice.params.gSensor = JieliUtils.getIntOrZero(args, "gra");
                break;
            }
            case "ANTI_TREMOR": {
                localDevice.params.antiProtect = JieliUtils.getIntOrZero(args, "sok");
                break;
            }
            case "VIDEO_CTRL": {
                localDevice.recordInfo.isStarted = JieliUtils.getIntOrZero(args, "status") == 1;
                break;
            }
            case "VIDEO_LOOP": {
                // Stores the position of the "cyc" text within recordFileDurationOptions, as given
                // by DeviceParamInfo.indexOf, rather than the reported value itself.
                localDevice.params.recordFileDuration = DeviceParamInfo.indexOf(localDevice.params.recordFileDurationOptions, JieliUtils.getStringOrEmpty(args, "cyc"));
                break;
            }
            case "PHOTO_QUALITY": {
                localDevice.params.captureQuality =  JieliUtils.getIntOrZero(args, "qua");
                break;
            }
            case "BOARD_VOICE": {
                localDevice.params.startupVoiceSwitch =  JieliUtils.getIntOrZero(args, "bvo");
                break;
            }
            case "BAT_STATUS": {
                // Levels 0 to 4 map to battery status 3, 2, 1, 8 and 5 in that order; any other
                // level leaves the current status unchanged.
                switch (JieliUtils.getIntOrZero(args, "level")) {
                    case 0:
                        localDevice.status.setBatteryStatus(3);
                        break;
                    case 1:
                        localDevice.status.setBatteryStatus(2);
                        break;
                    case 2:
                        localDevice.status.setBatteryStatus(1);
                        break;
                    case 3:
                        localDevice.status.setBatteryStatus(8);
                        break;
                    case 4:
                        localDevice.status.setBatteryStatus(5);
                        break;
                    default:
                        break;
                }
                break;
            }
            case "OPEN_RT_STREAM": {
                localDevice.capacity.mediaFormat =  JieliUtils.getIntOrZero(args, "format");
                localDevice.capacity.videoHeight =  JieliUtils.getIntOrZero(args, "h");
                localDevice.capacity.videoWidth =  JieliUtils.getIntOrZero(args, "w");
                localDevice.capacity.videoFps =  JieliUtils.getIntOrZero(args, "fps");
                break;
            }
            case "VIDEO_EDOG":
            case "EDOG_VOICE": {
                // Both command names share this case. "evo" is read first with -1 as the default,
                // and "edog" is read only when that gives -1, so -1 remains when neither key
                // yields a value.
                localDevice.params.edogSwitch =  JieliUtils.getIntOrDefault(args, "evo", -1);
                if (localDevice.params.edogSwitch == -1) {
                    localDevice.params.edogSwitch =  JieliUtils.getIntOrDefault(args, "edog", -1);
                }
                break;
            }
            case "VIDEO_INV":
            case "LAPSE_REC": {
                // Values under 100 are kept as reported. 100, 200 and 500 become 1, 2 and 3, while
                // any other value of 100 or more, such as 300, is stored unchanged.
                int gap =  JieliUtils.getIntOrZero(args, "gap");
                localDevice.params.timelapseRecFrameRate = gap;
                if (gap >= 100) {
                    switch (gap) {
                        case 100:
                            localDevice.params.timelapseRecFrameRate = 1;
                            break;
                        case 200:
                            localDevice.params.timelapseRecFrameRate = 2;
                            break;
                        case 500:
                            localDevice.params.timelapseRecFrameRate = 3;
                            break;
                    }
                }
                break;
            }
            case "VIDEO_SYNC": {
                localDevice.params.gpsSyncTime =  JieliUtils.getIntOrZero(args, "statesync");
                break;
            }
            case "VIDEO_PARAM": {
                List<DeviceParamInfo.RecordResolutionInfo> options = localDevice.params.videoGraphicQCOptions;
                // With no options the whole case is skipped, and videoGraphicQC keeps its earlier
                // value.
                if (null != options && !options.isEmpty()) {
                    int width =  JieliUtils.getIntOrZero(args, "w");
                    int height =  JieliUtils.getIntOrZero(args, "h");
                    String format =  JieliUtils.getStringOrEmpty(args, "format");
                    for (DeviceParamInfo.RecordResolutionInfo res : localDevice.params.videoGraphicQCOptions) {
                        // A match needs equal width, height and format, and the first matching
                        // option wins.
                        if (res.width == width && height == res.height && format.equals(res.format)) {
                            localDevice.params.videoGraphicQC = res;
                            break;
                        }
                    }
                    // The earlier selection is not cleared before the search, so this first-option
                    // fallback applies only when nothing was selected yet. Otherwise a report with
                    // no match keeps the previous choice.
                    if (null == localDevice.params.videoGraphicQC) {
                        localDevice.params.videoGraphicQC = localDevice.params.videoGraphicQCOptions.get(0);
                    }
                }
                break;
            }
            case "VIDEO_MIC": {
                // Like LIGHT_FRE and KEY_VOICE, this case and both date cases parse the raw value
                // and throw when their key is absent.
                localDevice.params.voiceMicrophone = Integer.parseInt(args.get("mic"));
                break;
            }
            case "PHOTO_DATE": {
                localDevice.params.photoOsd = Integer.parseInt(args.get("dat"));
                break;
            }
            case "TV_MODE": {
                localDevice.params.displayMode = JieliUtils.getIntOrZero(args, "tvm");
                break;
            }
            case "VIDEO_DATE": {
                localDevice.params.videoOsd = Integer.parseInt(args.get("dat"));
                break;
            }
            case "DOUBLE_VIDEO": {
                localDevice.params.doubleCamRec = JieliUtils.getIntOrZero(args, "two");
                break;
            }
            case "SCREEN_PRO": {
                localDevice.params.autoScreenSaverDuration = JieliUtils.getIntOrZero(args, "pro");
                break;
            }
            case "AUTO_SHUTDOWN": {
                localDevice.params.autoPowerOffDuration = JieliUtils.getIntOrZero(args, "aff");
                break;
            }
            case "MOVE_CHECK": {
                localDevice.params.motionCheck = JieliUtils.getIntOrZero(args, "mot");
                break;
            }
            case "OPEN_PULL_RT_STREAM": {
                // Reads the same four keys as OPEN_RT_STREAM but writes the rear-prefixed capacity
                // fields.
                localDevice.capacity.mediaRearFormat =  JieliUtils.getIntOrZero(args, "format");
                localDevice.capacity.videoRearHeight =  JieliUtils.getIntOrZero(args, "h");
                localDevice.capacity.videoRearWidth =  JieliUtils.getIntOrZero(args, "w");
                localDevice.capacity.videoRearFps =  JieliUtils.getIntOrZero(args, "fps");
                break;
            }
            case "VIDEO_RDER": {
                localDevice.params.dmsSwitch = JieliUtils.getIntOrZero(args, "rder");
                break;
            }
            case "PHOTO_RESO": {
                localDevice.params.captureResolution =  JieliUtils.getIntOrZero(args, "res");
                break;
            }
            case "KEEP_ALIVE_INTERVAL": {
                // The period is a static field, so this affects every device. Integer division
                // rounds down: a timeout of 15 gives 7.
                HeartbeatMgr.MAIL_CHECK_PERIOD =  JieliUtils.getIntOrZero(args, "timeout") / 2;
                break;
            }
            case "PULL_VIDEO_STATUS": {
                // Only "1" widens camNumOptions to two entries; any other status leaves the
                // existing options as they were.
                if ("1".equals(args.get("status"))) {
                    localDevice.params.camNumOptions = new String[]{"0", "1"};
                }
                break;
            }
            case "VIDEO_EXP":{
                // Same lookup as VIDEO_LOOP: the stored value is the position of "exp" in
                // movieExposureOptions.
                localDevice.params.movieExposure = DeviceParamInfo.indexOf(localDevice.params.movieExposureOptions, JieliUtils.getStringOrEmpty(args, "exp"));
                break;
            }
            case "VIDEO_WDR":{
                localDevice.params.wdrSwitch = JieliUtils.getIntOrZero(args, "wdr");
                break;
            }
            case "VIDEO_PAR_CAR":{
                localDevice.params.parkProtect = JieliUtils.getIntOrZero(args, "par");
                break;
            }
            case "MULTI_COVER_FIGURE":
                // The sender and thumbnail are both read before the branch. The cast assumes the
                // camera module's cmdSender is a JieLiDevApiSender and throws ClassCastException
                // otherwise.
                JieLiDevApiSender mSender = (JieLiDevApiSender) DalterexSDK.getModule(CameraService.class).cmdSender;
                VideoThumbnail thumbnail = JieliManager.getInstance().getThumbnail();
                // Status "0" starts thumbnail generation for the manager's current remoteFile, and
                // any other status ends it.
                if ("0".equals( JieliUtils.getStringOrEmpty(args, "status"))) {
                    Logger.w(TAG, "-MULTI_VIDEO_COVER- START");
                    JieliUtils.startVideoThumbnail(JieliManager.getInstance().remoteFile);
                } else {
                    if (null != thumbnail) {
                        // Closes the thumbnail only when one exists. The next fetch then runs on
                        // its own "cycle_thumb" thread instead of the caller's.
                        JieliManager.getInstance().closeThumbnail();
                    }
                    Logger.w(TAG, "-MULTI_VIDEO_COVER- END");
                    new NamedThread("cycle_thumb") {
                        @Override
                        public void vrun() {
                            mSender.fetchNextThumb();
                        }
                    }.start();
                }
                break;
            default:
                break;
        }
    }
}
