/*
 * Shows the connected camera's settings as grouped rows, sends each change to the device on a
 * background job, and repaints the rows from device.params. onCreate fetches the service, device,
 * capability and command sender. initViews then builds the fixed rows through buildItems and
 * merges them with the SDK setting table, in the order of the command filter's supportedIds.
 * loadSettings paints cached values and starts SettingLoadTask, which enters the device's setting
 * mode, reloads the items and repaints. Clicks are routed by each row's Integer tag through three
 * listeners to select dialogs, confirm dialogs, sub-page fragments or applySettingValue, whose
 * result triggers a repaint. Back either closes a sub-page or calls returnToPreview, which takes
 * the device out of setting mode before finishing.
 */
package com.dalterex.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import setup.AppSetup;

import async.AsyncJob;

import capability.CameraCapability;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.model.DeviceSdCard;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.activity.fragment.SettingDeviceAccountFragment;
import com.dalterex.app.ui.activity.fragment.SettingEdogRadarFragment;
import com.dalterex.app.ui.activity.fragment.VoltageLevelFragment;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;
import com.dalterex.app.ui.activity.fragment.abs.BaseFragment;
import com.dalterex.app.ui.widget.config.ConfigTableGroup;
import com.dalterex.app.ui.widget.config.ConfigTableView;
import com.dalterex.app.ui.widget.dialogs.BottomSettingSelectDialog;
import com.dalterex.libs.transport.model.ApiResponse;

import app.bytes.ImageLoader;
import app.bytes.Logger;

import app.core.AppCore;

import app.ui.dialog.DefaultDialog;
import app.ui.dialog.MessagePopup;
import app.ui.dialog.WaitingDialog;

import app.camera.filter.CommandFilterFactory;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.mode.OemUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.detect.SettingTable;
import app.detect.SocModels;

import app.startup.ErrorCodeTranslator;

import app.share.DialogFactory;
import app.share.ScreenUtils;

import app.util.GeneralUtils;
import app.util.StringUtils;
import app.bytes.ThreadUtils;

/**
 * Row ids double as command ids. One number tags the view, keys settingItems, picks the case in
 * the click listeners and in applySettingValue, and matches entries of DalterexSDK.settingTable.
 * Ids 9000 to 9004 are group headers. Ids 8000 and 8001 open sub-pages, and 8002 copies version
 * text instead of sending a value.
 */
public class CameraSettingActivity extends AbsActionbarActivity {
    /**
     * Boolean intent extra. When true, performPendingClicks clicks the SD card row once the page
     * is built. When exitSettingPage closes the last sub-page, it also goes straight back to
     * preview instead of the list.
     */
    public static final String KEY_DEVICE_STORAGE = "key_device_storage";
    /**
     * Works like KEY_DEVICE_STORAGE, but the pending click lands on the Wi-Fi password row (8001),
     * which opens its account sub-page.
     */
    public static final String KEY_MODIFY_PASSWORD = "key_modify_password";
    public static final String TAG = "CameraSettingActivity";

    /**
     * Named rows that updateViews, setupSpecialItems and performPendingClicks handle one by one.
     * Each is created in buildItems, but its view stays null unless initViews laid it out because
     * its id appears in the filter's supportedIds, so view must be checked for null before use.
     */
    public SettingItem quickVideoItem;
    public SettingItem videoExposureItem;
    public SettingItem wifiPasswordItem;
    public SettingItem wifiNameItem;
    public SettingItem edogRadarItem;
    public SettingItem firmwareVersionItem;
    public SettingItem sdcardFormatItem;
    public SettingItem restoreFactoryItem;
    /**
     * Taken from CameraService.curConnectedDevice in onCreate. Its params, status, version and
     * ssid feed every refresh, and every command is sent against it.
     */
    public Device device;
    /**
     * Alias of device.params, reassigned at the start of each updateViews. The click listeners and
     * seek bar label lookups read it, so they see the values from the last refresh, not from the
     * device directly.
     */
    public DeviceParamInfo paramInfo;
    /**
     * Source of the command sender, the device router used to enter and leave setting mode, and
     * disconnect and back-to-preview calls.
     */
    public CameraService cameraService;
    /**
     * Per-device visibility rules consulted in updateViews: Wi-Fi name, password, radar, SD
     * format, firmware, restore, wide dynamic range and raw voltage support.
     */
    public CameraCapability capability;// 镜头、Sd卡、WiFi、版本、恢复出厂设置、格式化
    /**
     * Sends every per-setting command. All calls run inside AsyncJob.doInBackground and only
     * ApiResponse.code is used, 0 meaning success.
     */
    public AbsDevApiSender cmdSender;
    public TextView titleView;
    /**
     * Sub-page currently shown in fragmentContainer. It is set before showFragmentNoTag and
     * cleared when the last page closes, so exitSettingPage can ask it whether to keep a back
     * press.
     */
    public AbsFragment currentFragment;
    /**
     * Holds the sub-page fragments. Its visibility, not the back stack, tells exitSettingPage
     * whether back closes a sub-page or leaves the screen. It and scrollView are shown one at a
     * time.
     */
    public FrameLayout fragmentContainer;
    public ScrollView scrollView;
    /**
     * Receives the group containers from initViews once all rows are built.
     */
    public LinearLayout itemContainerLayout;
    /**
     * Rows whose on/off state comes from paramInfo. Element i is paired with element i of the
     * Integer array built in updateViews, so adding a switch means adding it at the same position
     * in both arrays.
     */
    public SettingItem[] switchItems;
    /**
     * Rows that show a label chosen by an index. They are paired by position with both levelArray
     * and levelArrayLabels in updateViews, so all three must keep the same length and order.
     */
    public SettingItem[] levelItems;
    public SettingItem recordResolutionItem;
    public SettingItem micSensitivityItem;
    public SettingItem gSensorItem;
    public SettingItem powerSaveItem;
    public SettingItem speakerVolumeItem;
    public SettingItem wideDynamicItem;
    public SettingItem voltageItem;
    public SettingItem parkModeItem;
    /**
     * Map<itemId, SettingItem>
     */
    public final Map<Integer, SettingItem> settingItems = new LinkedHashMap<>();
    /**
     * Maps a group id to the rows placed in it, fixed and setting-table rows alike. updateViews
     * hides a group whose rows are all hidden. A key can hold an empty list, since initViews
     * creates one for each group header.
     */
    public final Map<Integer, List<ConfigTableView>> groupChildViews = new LinkedHashMap<>();
    /**
     * Map<groupId, ConfigTableGroup>
     */
    public final HashMap<Integer, ConfigTableGroup> groupViews = new LinkedHashMap<>();
    /**
     * Holds only rows built from the SDK setting table, in creation order. refreshItemViews
     * repaints these from the table, while updateViews repaints the fixed rows.
     */
    public final List<ConfigTableView> supportItemViews = new ArrayList<>();
    /**
     * Seek bars run with this many steps per option so dragging feels smooth. Progress divided by
     * the scale is the option index. With 5 options max is (5-1)*10 = 40, and a release at 27
     * gives index 2 and snaps the thumb to 20.
     */
    public int seekBarScale = 10;

    // Item ids match those given to the SettingItems in buildItems().
    public final View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every row's tag is its Integer id, set when the row was built in initViews or
            // addSettingItemView.
            int viewId = (int) view.getTag();
            SettingTable settingTable = DalterexSDK.settingTable;
            // A setting-table entry with a current index overrides the fixed cases below and uses
            // the table's own labels. With currentIndex -1, or with no table or entry, the fixed
            // case for the id runs instead.
            app.detect.SettingItem supportSettingItem = settingTable != null ?
                    (app.detect.SettingItem) settingTable.getItems().get(viewId) : null;
            if (supportSettingItem != null && supportSettingItem.currentIndex != -1) {
                showSelectDialog(viewId, supportSettingItem.currentIndex, supportSettingItem.labels);
                return;
            }
            // Fixed rows. Select cases open a dialog with the current index and labels from
            // paramInfo. The rest open a sub-page, ask for confirmation, or copy text. Ids not
            // listed do nothing.
            switch (viewId) {
                case 14:
                    showSelectDialog(14, paramInfo.videoEncode, paramInfo.videoEncodeLabels);
                    break;
                // Radar settings open as a sub-page. The title changes here, and exitSettingPage
                // restores the list title when the last page closes.
                case 301: {
                    setCurrentFragment(new SettingEdogRadarFragment()
                            .init(CameraSettingActivity.this, cameraService, device, capability, cmdSender));
                    // showFragmentNoTag replaces whatever sub-page the container holds and pushes
                    // onto the back stack.
                    showFragmentNoTag(currentFragment);
                    setPageTitle(getString(R.string.setting_table_name_edog_radar));
                }
                break;
                case 310:
                    showSelectDialog(310, paramInfo.hostLed, paramInfo.hostLedLabels);
                    break;
                case 101:
                case 102:
                case 103:
                    // Format, restore and tilt correction first go through showActionConfirm,
                    // which asks before anything is sent.
                    showActionConfirm(viewId);
                    break;
                case 201: {
                    // The stored resolution carries the device's own option index, so the loop
                    // turns it into a position in the option list. Options with indexes 3, 5 and 7
                    // and a current 5 give position 1. With no match, the count ends at the list
                    // size.
                    int qualityIndexOfIdArray = 0;
                    String[] qualityArray = paramInfo.videoGraphicQCLabels;
                    int curQualityId = paramInfo.videoGraphicQC.index;
                    for (DeviceParamInfo.RecordResolutionInfo size : paramInfo.videoGraphicQCOptions) {
                        if (size.index == curQualityId)
                            break;
                        qualityIndexOfIdArray++;
                    }
                    showSelectDialog(201, qualityIndexOfIdArray, qualityArray);
                }
                break;
                case 202:
                    showSelectDialog(202, paramInfo.gSensor, paramInfo.gSensorLabels);
                    break;
                case 203:
                    showSelectDialog(203, paramInfo.parkingSensor, paramInfo.parkingSensorLabels);
                    break;
                case 204:
                    showSelectDialog(204, paramInfo.captureQuality, paramInfo.captureQualityLabels);
                    break;
                case 205:
                    showSelectDialog(205, paramInfo.recordFileDuration, paramInfo.recordFileDurationLabels);
                    break;
                case 207:
                    showSelectDialog(207, paramInfo.timelapseRecDuration, paramInfo.timelapseRecDurationLabels);
                    break;
                case 208:
                    showSelectDialog(208, paramInfo.antiFlicker, paramInfo.antiFlickerLabels);
                    break;
                case 209:
                    showSelectDialog(209, paramInfo.voiceSpeaker, paramInfo.voiceSpeakerLabels);
                    break;
                case 210:
                    showSelectDialog(210, paramInfo.movieExposure, paramInfo.movieExposureLabels);
                    break;
                case 211:
                    showSelectDialog(211, paramInfo.timelapseRecFrameRate, paramInfo.timelapseRecFrameRateLabels);
                    break;
                case 213:
                    showSelectDialog(213, paramInfo.formateType, paramInfo.formateTypeLabels);
                    break;
                case 214:
                    showSelectDialog(214, paramInfo.devWorkMode, paramInfo.devWorkModeLabels);
                    break;
                case 215:
                    showSelectDialog(215, paramInfo.micSensitivity, paramInfo.micSensitivityLabels);
                    break;
                case 216:
                    showSelectDialog(216, paramInfo.screenDormant, paramInfo.screenDormantLabels);
                    break;
                case 217:
                    showSelectDialog(217, paramInfo.autoScreenSaverDuration, paramInfo.autoScreenSaverDurationLabels);
                    break;
                case 218:
                    showSelectDialog(218, paramInfo.autoPowerOffDuration, paramInfo.autoPowerOffDurationLabels);
                    break;
                case 219:
                    showSelectDialog(219, paramInfo.displayMode, paramInfo.displayModeLabels);
                    break;
                case 220:
                    showSelectDialog(220, paramInfo.captureResolution, paramInfo.captureResolutionLabels);
                    break;
                case 221:
                    // Park mode cannot change while powerSupplyMode is 0, so a toast replaces the
                    // dialog.
                    if (device.params.powerSupplyMode == 0) {
                        showToast(R.string.setting_table_name_qucikvideo_err);
                        break;
                    }
                    showSelectDialog(221, paramInfo.parkMode, paramInfo.parkModeLabels);
                    break;
                case 222:
                    showSelectDialog(222, paramInfo.videoOsdItem, paramInfo.videoOsdItemLabels);
                    break;
                case 223:
                    showSelectDialog(223, paramInfo.gestureSensor, paramInfo.gestureSensorLabels);
                    break;
                case 224:
                    showSelectDialog(224, paramInfo.speedUnit, paramInfo.speedUnitLabels);
                    break;
                case 225:
                    showSelectDialog(225, paramInfo.formateTimeDuration, paramInfo.formateTimeDurationLabels);
                    break;
                case 226:
                    showSelectDialog(226, paramInfo.theme, paramInfo.themeLabels);
                    break;
                case 228:
                    showSelectDialog(228, paramInfo.adasItem, paramInfo.adasItemLabels);
                    break;
                case 229: {
                    // A device that reports a raw voltage but no voltage index gets a dedicated
                    // sub-page. Otherwise the voltage levels are offered as a plain selection sent
                    // under id 229.
                    if (capability.isVoltageValueSupported() && paramInfo.voltageIndex == -1) {
                        setCurrentFragment(new VoltageLevelFragment().attach(
                                CameraSettingActivity.this, cameraService, device));
                        showFragmentNoTag(currentFragment);
                        setPageTitle(getString(R.string.setting_table_name_voltage));
                    } else {
                        String[] voltageArray = paramInfo.voltageLabels;
                        int voltageIndex = paramInfo.voltageIndex;
                        showSelectDialog(229, voltageIndex, voltageArray);
                    }
                }
                break;
                case 230:
                    showSelectDialog(230, paramInfo.language, paramInfo.languageLabels);
                    break;
                case 231:
                    showSelectDialog(231, paramInfo.drivingFatigueDuration, paramInfo.drivingFatigueDurationLabels);
                    break;
                case 232:
                    showSelectDialog(232, paramInfo.captureExposure, paramInfo.captureExposureLabels);
                    break;
                case 233:
                    showSelectDialog(233, paramInfo.captureSharpness, paramInfo.captureSharpnessLabels);
                    break;
                case 234:
                    showSelectDialog(234, paramInfo.captureISO, paramInfo.captureISOLabels);
                    break;
                case 235:
                    showSelectDialog(235, paramInfo.captureOSDItem, paramInfo.captureOSDItemLabels);
                    break;
                case 236:
                    showSelectDialog(236, paramInfo.captureWhiteBalance, paramInfo.captureWhiteBalanceLabels);
                    break;
                case 237:
                    showSelectDialog(237, paramInfo.motionDetect, paramInfo.motionDetectLabels);
                    break;
                case 238:
                    showSelectDialog(238, paramInfo.timeZone, paramInfo.timeZoneLabels);
                    break;
                case 239:
                    showSelectDialog(239, paramInfo.autoCloseWifi, paramInfo.autoCloseWifiLabels);
                    break;
                case 240:
                    showSelectDialog(240, paramInfo.movieExposureFront, paramInfo.movieExposureFrontLabels);
                    break;
                case 241:
                    showSelectDialog(241, paramInfo.movieExposureRear, paramInfo.movieExposureRearLabels);
                    break;
                case 242:
                    showSelectDialog(242, paramInfo.parkingWarn, paramInfo.parkingWarnLabels);
                    break;
                case 243:
                    showSelectDialog(243, paramInfo.movieExposureInside, paramInfo.movieExposureInsideLabels);
                    break;
                // Wi-Fi name and password share one sub-page class. The string argument picks
                // which account field it edits.
                case 8000: {// wifi名称
                    setCurrentFragment(new SettingDeviceAccountFragment()
                            .init(CameraSettingActivity.this, cameraService, device, "setting_username"));
                    showFragmentNoTag(currentFragment);
                    setPageTitle(getString(R.string.device_setting_wifi_name));
                }
                break;
                case 8001: {// wifi密码
                    setCurrentFragment(new SettingDeviceAccountFragment()
                            .init(CameraSettingActivity.this, cameraService, device, "setting_password"));
                    showFragmentNoTag(currentFragment);
                    setPageTitle(getString(R.string.device_setting_wifi_password));
                }
                break;
                case 8002:// 固件版本
                    // When a second version string exists, both are offered in a list and the
                    // chosen one is copied. Otherwise device.version is copied at once with no
                    // dialog.
                    if (!TextUtils.isEmpty(device.getEdogVersion())) {
                        String[] items = {device.version,
                                device.getEdogVersion()};
                        new BottomSettingSelectDialog(CameraSettingActivity.this, (bottomDialog, dataList, which) -> {
                            bottomDialog.dismiss();
                            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // dataList holds the items array given to the dialog, so which indexes
                            // into it: 0 copies device.version and 1 the second version.
                            cmb.setPrimaryClip(ClipData.newPlainText("text", (String) dataList.get(which)));
                            MessagePopup.showMessage(CameraSettingActivity.this, getString(R.string.comm_msg_copy_success));
                        }, -1, items).showForActivity();
                        break;
                    }
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("text", device.version));
                    MessagePopup.showMessage(CameraSettingActivity.this, getString(R.string.comm_msg_copy_success));
                    break;
                default:
                    break;
            }
        }
    };

    public final View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Sends 1 when the row reads as checked at click time and 0 otherwise. Fixed switch
            // ids ignore this value and read the checked state again inside applySettingValue.
            SettingTable settingTable = DalterexSDK.settingTable;
            app.detect.SettingItem supportSettingItem = settingTable != null ?
                    (app.detect.SettingItem) settingTable.getItems().get((int) view.getTag()) : null;
            applySettingValue(view, (int) view.getTag(), supportSettingItem, ((ConfigTableView) view).isChecked() ? 1 : 0);
        }
    };

    public final View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Input rows (control type 5) only come from the setting table, so the id is looked up
            // there to open an input dialog. A missing entry is ignored.
            int viewId = (int) view.getTag();
            app.detect.SettingItem supportSettingItem = (app.detect.SettingItem) DalterexSDK.settingTable.getItems().get(viewId);
            if (supportSettingItem != null) {
                showItemConfirmDialog(view, supportSettingItem);
            }
        }
    };

    private void confirmInputAndSave(DefaultDialog dialog, View view, app.detect.SettingItem supportSettingItem, View v) {
        // The typed text is read before dismissing, while the dialog still holds it, and then
        // saved for the row that opened the dialog.
        String inputResult = dialog.getInputText();
        dialog.dismiss();
        saveInputSetting(view, supportSettingItem, inputResult);
    }

    private void onConfirmDialogClick(DefaultDialog confirmDialog, int id, int value, View v) {
        confirmDialog.dismiss();
        // value carries whatever the confirm was opened with: the storage index to format for 101,
        // and the picked resolution position for 201. The other ids take no argument.
        if (id == 101) {
            formatSdCard(value);
        } else if (id == 102) {
            restoreFactory();
        } else if (id == 221) {
            // Reopens the park mode selection, with its current index, after the warning is
            // accepted.
            showSelectDialog(221, paramInfo.parkMode, paramInfo.parkModeLabels);
        } else if (id == 103) {
            correctTilt();
        } else if (id == 201) {
            SettingTable settingTable = DalterexSDK.settingTable;
            app.detect.SettingItem supportSettingItem = settingTable != null ?
                    (app.detect.SettingItem) settingTable.getItems().get(Integer.valueOf(id)) : null;
            // A resolution confirmed after the restart warning is sent here, with the table entry
            // looked up again in case the table tracks id 201.
            applySettingValue(null, id, supportSettingItem, value);
        }
    }

    /**
     * Gives updateViews the park mode index; -1 hides the row. In the app mode tested here, a
     * device of API type 3 on power supply mode 0 shows position 0 whatever the stored mode.
     */
    public final int getEffectiveParkMode() {
        int parkMode = paramInfo.parkMode;
        if (parkMode == -1) {
            return -1;
        }
        if (DalterexSDK.appMode == AppMode.papago && device.devApiType == 3 && paramInfo.powerSupplyMode == 0) {
            return 0;
        }
        return parkMode;
    }

    /**
     * Gives the parking-sensor row's index, with -1 hiding it. In the app mode tested here, API
     * type 2 hides the row while park protection is 0. API type 3 with a known model shows it only
     * when power supply mode and park mode are both 1. Other cases return the stored value.
     */
    public final int getEffectiveParkingSensor() {
        if (paramInfo.parkingSensor == -1) {
            return -1;
        }
        if (DalterexSDK.appMode == AppMode.papago) {
            int devApiType = device.devApiType;
            if (devApiType == 2) {
                if (paramInfo.parkProtect == 0) {
                    return -1;
                }
            } else if (devApiType == 3 && !StringUtils.isEmpty(device.getModel())) {
                return (paramInfo.powerSupplyMode == 1 && paramInfo.parkMode == 1) ? paramInfo.parkingSensor : -1;
            }
        }
        return paramInfo.parkingSensor;
    }

    /**
     * Gives the quick-video duration row's index, with -1 hiding it. Only the app mode tested here
     * with a non-empty model can hide it. One model hides it on power supply 0 or park mode 0 or
     * 1, other models on power supply 0 or park mode 0. As a side effect of each refresh, the
     * park-mode row is renamed for two models.
     */
    public final int getEffectiveQuickVideoDuration() {
        if (DalterexSDK.appMode == AppMode.papago) {
            String model = device.getModel();
            if (!StringUtils.isEmpty(model)) {
                if (model.equalsIgnoreCase("P100PRO")
                        || model.equalsIgnoreCase("S100pro")) {
                    parkModeItem.view.setName(getString(R.string.setting_table_name_parking_rec_mode));
                }
                if (model.equalsIgnoreCase("P5")) {
                    if (paramInfo.powerSupplyMode == 0
                            || paramInfo.parkMode == 0
                            || paramInfo.parkMode == 1) {
                        return -1;
                    }
                } else if (paramInfo.powerSupplyMode == 0
                        || paramInfo.parkMode == 0) {
                    return -1;
                }
            }
        }
        return paramInfo.timelapseRecDuration;
    }

    /**
     * Sends one setting value, then repaints when the job ends. A value below -1 is dropped, while
     * -1 passes through. Table-backed ids go through setSimpleItemAction with value. Fixed switch
     * ids ignore value and send the checked state of their row in settingItems. Other fixed ids
     * pass value to a dedicated command, and unknown ids fall back to setNormalItemAction.
     */
    public void applySettingValue(@Nullable View viewMayNull, int id, app.detect.SettingItem settingItem, int value) {
        if (value < -1) {
            return;
        }
        new AsyncJob<Integer, Integer>(Integer.valueOf(id)) {
            // Shadows the method's id so onPostExecute can tell which id this job ran with. It is
            // set from the job parameter in doInBackground.
            public int id = -1;

            @Override
            public Integer doInBackground(Integer clickId) {
                id = clickId;
                // Same precedence as the click listeners: a table entry with a current index is
                // sent generically even when a fixed case exists for the id.
                if (settingItem != null && settingItem.currentIndex != -1) {
                    ApiResponse rsp = cmdSender.setSimpleItemAction(clickId, device, value);
                    return rsp.code;
                }
                switch (clickId) {
                    case 4:
                        // Switch cases read the checked state from the row view in settingItems,
                        // so the id must be one that buildItems put in the map for the current
                        // layout, with a laid-out view.
                        return cmdSender.setVoiceMicrophoneSetting(device,
                                settingItems.get(clickId).view.isChecked()).code;
                    case 5:
                        return cmdSender.setVideoWideDynamic(device,
                                settingItems.get(clickId).view.isChecked()).code;
                    case 6:
                        return cmdSender.setVideoMotionCheck(device,
                                settingItems.get(clickId).view.isChecked()).code;
                    case 7:
                        return cmdSender.setVideoAutoRecord(device,
                                settingItems.get(clickId).view.isChecked()).code;
                    case 238:
                        return cmdSender.setDevTimeZone(device, value).code;
                    case 310:
                        return cmdSender.setHostLed(device, value).code;
                    case 9:
                        // Quick video cannot change on power supply mode 0. -2 is a local code,
                        // never sent to the device, that onPostExecute turns into a specific
                        // toast.
                        if (device.params.powerSupplyMode == 0) {
                            return -2;
                        }
                        return cmdSender.setTimelapseRecMode(device,
                                settingItems.get(clickId).view.isChecked()).code;
                    case 10:
                        return cmdSender.setVideoWatermark(device,
                                settingItems.get(clickId).view.isChecked()).code;
                    case 11:
                        return cmdSender.setVideoHorMirror(device, settingItems.get(clickId).view.isChecked()).code;
                    case 12:
                        return cmdSender.setVideoVerFlip(device, settingItems.get(clickId).view.isChecked()).code;
                    case 13:
                        return cmdSender.setVideoAllMirror(device, settingItems.get(clickId).view.isChecked()).code;
                    case 14:
                        return cmdSender.setVideoEncode(device, value).code;
                    case 15:
                        return cmdSender.setVTone(device,
                                settingItems.get(clickId).view.isChecked()).code;
                    case 16:
                        return cmdSender.setTiltSnapshoot(device,
                                settingItems.get(clickId).view.isChecked()).code;
                    case 17:
                        return cmdSender.setPowerSave(device,
                                settingItems.get(clickId).view.isChecked()).code;
                    case 18:
                        return cmdSender.setRecOsdSpeed(device,
                                settingItems.get(clickId).view.isChecked()).code;
                    case 19:
                        return cmdSender.setParkProtect(device,
                                settingItems.get(clickId).view.isChecked()).code;
                    case 20:
                        return cmdSender.setAntiProtect(device,
                                settingItems.get(clickId).view.isChecked()).code;
                    case 21:
                        return cmdSender.setStartUpVoice(device,
                                settingItems.get(clickId).view.isChecked()).code;
                    case 22:
                        return cmdSender.setPowerOffVoice(device,
                                settingItems.get(clickId).view.isChecked()).code;
                    case 24:
                        return cmdSender.setSnapshotAssociateVideo(device,
                                settingItems.get(clickId).view.isChecked()).code;
                    case 25:
                        return cmdSender.setLDWS(device,
                                settingItems.get(clickId).view.isChecked()).code;
                    case 26:
                        return cmdSender.setFCWS(device,
                                settingItems.get(clickId).view.isChecked()).code;
                    case 31:
                        return cmdSender.setEmotionTip(device,
                                settingItems.get(clickId).view.isChecked()).code;
                    case 32:
                        return cmdSender.setEDogVoice(device,
                                settingItems.get(clickId).view.isChecked()).code;
                    case 33:
                        return cmdSender.setVoiceSpeakerSwitch(device,
                                settingItems.get(clickId).view.isChecked()).code;
                    case 34:
                        return cmdSender.setVoiceCtrlSwitch(device,
                                settingItems.get(clickId).view.isChecked()).code;
                    case 35:
                        return cmdSender.setAdas(device,
                                settingItems.get(clickId).view.isChecked()).code;
                    case 40:
                        return cmdSender.setRearMirror(device, settingItems.get(clickId).view.isChecked()).code;
                    case 41:
                        return cmdSender.setHeadLightAlert(device, settingItems.get(clickId).view.isChecked()).code;
                    case 42:
                        return cmdSender.setFormattingAlert(device, settingItems.get(clickId).view.isChecked()).code;
                    // These switches have no dedicated command, so they share the generic switch
                    // action keyed by id.
                    case 23:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 43:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 429:
                    case 430:
                        return cmdSender.setNormalSwitchAction(clickId, device,
                                settingItems.get(clickId).view.isChecked()).code;
                    // Select ids pass value as the position chosen in the dialog's label list.
                    case 201:
                        return cmdSender.setVideoQuality(device, value).code;
                    case 202:
                        return cmdSender.setSnapshotSensor(device, value).code;
                    case 203:
                        return cmdSender.setParkingSensorLevel(device, value).code;
                    case 204:
                        return cmdSender.setSnapshotImageQuality(device, value).code;
                    case 205:
                        return cmdSender.setVideoRecordFileDuration(device, value).code;
                    case 207:
                        return cmdSender.setTimelapseRecDuration(device, value).code;
                    case 208:
                        return cmdSender.setAntiFlicker(device, value).code;
                    case 209:
                        return cmdSender.setVoiceSpeakerLevel(device, value).code;
                    case 210:
                        return cmdSender.setMovieExposure(device, value).code;
                    case 211:
                        return cmdSender.setTimelapseRecFrameRate(device, value).code;
                    case 213:
                        return cmdSender.setFormatType(device, value).code;
                    case 214:
                        return cmdSender.setDevWorkMode(device, value).code;
                    case 215:
                        return cmdSender.setMicRecordSentivity(device, value).code;
                    case 216:
                        return cmdSender.setScreenLight(device, value).code;
                    case 217:
                        return cmdSender.setIntoScreenSaverDuration(device, value).code;
                    case 218:
                        return cmdSender.setAutoPowerOffDuration(device, value).code;
                    case 219:
                        return cmdSender.setTvMode(device, value).code;
                    case 220:
                        return cmdSender.setSnapshotImageRes(device, value).code;
                    case 221:
                        return cmdSender.setParkingModel(device, value).code;
                    case 222:
                        return cmdSender.setVideoWaterOsdItem(device, value).code;
                    case 223:
                        return cmdSender.setSnapshotGesture(device, value).code;
                    case 224:
                        return cmdSender.setUnitSpeed(device, value).code;
                    case 225:
                        return cmdSender.setFormatTimeDuration(device, value).code;
                    case 226:
                        return cmdSender.setDevTheme(device, value).code;
                    case 227:
                        // The storage pick is only sent for one model and brand pair. Otherwise 0
                        // is returned without a command, so the success path still opens the
                        // format confirmation.
                        if ("M9".equalsIgnoreCase(device.model) &&
                                "FISANG".equalsIgnoreCase(device.brand)) {
                            return cmdSender.setSelectSdCard(device, value).code;
                        }
                        return 0;
                    case 228:
                        return cmdSender.setAdasItem(device, value).code;
                    case 229:
                        return cmdSender.setParkingVoltageLevelSaving(device, value).code;
                    case 230:
                        return cmdSender.setDevLanguage(device, value).code;
                    case 231:
                        return cmdSender.setDrivingFatigueDuration(device, value).code;
                    default:
                        return cmdSender.setNormalItemAction(clickId, device, value).code;
                }
            }

            @Override
            public void onPostExecute(Integer result) {
                // Any nonzero code is a failure. Resolution failures show an unsupported message,
                // -2 for quick video shows the power-mode message, and the rest show a generic
                // save failure.
                if (result.intValue() != 0) {
                    if (id == 201) {
                        showToast(R.string.comm_dev_unsupport);
                    } else if (id == 9 && result.intValue() == -2) {
                        showToast(R.string.setting_table_name_qucikvideo_err);
                    } else {
                        showToast(R.string.comm_msg_save_failed);
                    }
                } else if (id == 227) {
                    // On success for 227, value is the position picked from sdcardLabels and
                    // indexes storageList. That storage's own index is what the format
                    // confirmation passes on to formatSdCard.
                    DeviceSdCard devSdCardDetail = device.params.storageList.get(value);
                    String sdcardDesc = String.format(getString(R.string.storage_con_dev_sdcard_format_confirm), devSdCardDetail.name);
                    showConfirmDialog(101, sdcardDesc, devSdCardDetail.index);
                }
                // Toasts and the format prompt come first; the repaint is skipped once the screen
                // is finishing.
                if (isFinishing()) {
                    return;
                }
                // Nothing here writes the new value into a row. What appears comes from
                // device.params and the setting table as they stand after the command.
                updateViews();
                refreshItemViews();
            }
        }.execute();
    }

    @SuppressLint("StringFormatInvalid")
    public final void showActionConfirm(int id) {
        // With several storages, the user first picks one (dialog 227, nothing preselected), and
        // applySettingValue then opens this same format confirmation for it. A single storage is
        // confirmed directly with index 1.
        if (id == 101) {// SD卡格式化
            if (device.params.hasMultiStorage()) {
                showSelectDialog(227, -1, device.params.sdcardLabels);
                return;
            }
            showConfirmDialog(101, String.format(
                            getString(R.string.storage_con_dev_sdcard_format_confirm), ""), 1);
        } else if (id == 102) {// 恢复出厂设置
            // -1 is passed because restore, the park-mode warning and tilt correction need no
            // extra argument.
            showConfirmDialog(id, getString(R.string.reset_system_cfg_confirm), -1);
        } else if (id == 221) {
            showConfirmDialog(id, getString(R.string.setting_table_name_parking_mode_warn), -1);
        } else if (id == 103) {// 倾角矫正
            showConfirmDialog(id, getString(R.string.setting_table_name_tilt_correct_promp), -1);
        }
    }

    public final void showItemConfirmDialog(View view, app.detect.SettingItem supportSettingItem) {
        // The title comes from the item's string resource when one is set, else from its title
        // with units localized.
        DefaultDialog confirmDialog = DialogFactory.createTwoButtonInputDialog(this,
                (supportSettingItem.nameRes != -1) ? getString(supportSettingItem.nameRes)
                        : ErrorCodeTranslator.localizeUnit(supportSettingItem.title),
                "showConfirmDialog");
        confirmDialog.setFirstButtonText(getString(R.string.comm_btn_cancel));
        confirmDialog.setSecondButtonText(getString(R.string.comm_btn_confirm));
        confirmDialog.setSecondButtonListener(v -> {
            confirmInputAndSave(confirmDialog, view, supportSettingItem, v);
        });
        confirmDialog.show();
    }

    /**
     * curProgress preselects a row, and which in the callback is the chosen position. The table
     * lookup happens at selection time, so applySettingValue gets the current entry. For 201 on
     * the two chip series checked, a restart warning is confirmed first and the choice travels as
     * the confirm value.
     */
    public final void showSelectDialog(int id, int curProgress, String... items) {
        new BottomSettingSelectDialog(this, (dialog, dataList, which) -> {
            dialog.dismiss();
            if (id == 201 && (SocModels.isV70Series(device) || SocModels.isU818Series(device))) {
                showConfirmDialog(id, getString(R.string.tips_restart_device_reconnect), which);
            } else {
                SettingTable settingTable = DalterexSDK.settingTable;
                app.detect.SettingItem supportSettingItem = settingTable != null ?
                        (app.detect.SettingItem) settingTable.getItems().get(Integer.valueOf(id)) : null;
                applySettingValue(null, id, supportSettingItem, which);
            }
        }, curProgress, items).showForActivity();
    }

    public final void showFragment(AbsFragment fragment, String tag) {
        // Replaces the container's fragment and pushes the change onto the back stack, which
        // exitSettingPage later pops.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(fragmentContainer.getId(), fragment, tag);
        transaction.addToBackStack(null);
        // commitAllowingStateLoss avoids the exception a plain commit throws once the activity
        // state has been saved.
        transaction.commitAllowingStateLoss();
        // The list-to-page slide runs only when the container was hidden, so a second nested
        // sub-page opens without it.
        if (fragmentContainer.getVisibility() != View.VISIBLE) {
            fragmentContainer.setAnimation(AnimationUtils.loadAnimation(this, getOpenEnterAnim()));
            fragmentContainer.setVisibility(View.VISIBLE);
            scrollView.setAnimation(AnimationUtils.loadAnimation(this, getOpenExitAnim()));
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Repaints setting-table rows from DalterexSDK.settingTable. currentIndex 255 disables a row,
     * using switch style for type 1. Type 0 shows the label at currentIndex, and type 1 is checked
     * when it is 1. Nothing happens when there are no table rows or the map is null.
     */
    public final void refreshItemViews() {
        if (supportItemViews.isEmpty()) {
            return;
        }
        Map<Integer, app.detect.SettingItem> supportSettingItemMap = DalterexSDK.settingTable.getItems();
        if (supportSettingItemMap == null) {
            return;
        }
        for (ConfigTableView view : supportItemViews) {
            app.detect.SettingItem supportSettingItem = supportSettingItemMap.get(view.getTag());
            // 255 disables the row and skips the value update, so the last shown value stays.
            if (supportSettingItem.currentIndex == 255) {
                view.setTableViewDisable(true, view.type == 1);
                continue;
            } else {
                view.setTableViewDisable(false, view.type == 1);
            }
            switch (view.type) {
                case 0:
                    view.setText(ErrorCodeTranslator.localizeUnit(supportSettingItem.labels[supportSettingItem.currentIndex]));
                    break;
                case 1:
                    view.setChecked(supportSettingItem.currentIndex == 1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Repaints every fixed row from device.params: visibility from -1 values and capability, text
     * from label arrays, switch states, seek bar positions and SD card text. Order matters. Group
     * visibility is computed after the switch, level and dependent rows, but before the Wi-Fi,
     * radar, SD, firmware and restore rows are set.
     */
    public final void updateViews() {
        paramInfo = device.params;
        Logger.w(TAG, "updateViews mInfo = " + paramInfo);

        // The resolution row is hidden when there is no current resolution or no options.
        // Otherwise the device index is mapped to a list position, as in the click handler.
        if (recordResolutionItem.view != null && paramInfo.videoGraphicQC != null) {
            List<DeviceParamInfo.RecordResolutionInfo> sizes = paramInfo.videoGraphicQCOptions;
            if (sizes != null && !sizes.isEmpty()) {
                String[] qualityArray = paramInfo.videoGraphicQCLabels;
                // A negative stored index counts as 0. If no option matches, qualityIndex keeps
                // the raw index and the clamp below catches it: raw 9 with 3 labels shows label 2.
                int qualityIndex = paramInfo.videoGraphicQC.index < 0 ? 0 : paramInfo.videoGraphicQC.index;
                int qualityIndexOfIdArray = 0;
                for (DeviceParamInfo.RecordResolutionInfo size : paramInfo.videoGraphicQCOptions) {
                    if (size.index == qualityIndex) {
                        qualityIndex = qualityIndexOfIdArray;
                        break;
                    }
                    qualityIndexOfIdArray++;
                }
                qualityIndex = qualityIndex >= qualityArray.length ? (qualityArray.length - 1) : qualityIndex;
                recordResolutionItem.view.setText(qualityArray[qualityIndex]);
                recordResolutionItem.view.setVisibility(View.VISIBLE);
            } else {
                recordResolutionItem.view.setVisibility(View.GONE);
            }
        } else if (recordResolutionItem.view != null) {
            recordResolutionItem.view.setVisibility(View.GONE);
        }

        // Values in the same order as switchItems. 1 checks a row, -1 hides it, and any other
        // value shows it unchecked.
        Integer[] switchArray = {paramInfo.emotionTip, paramInfo.dmsSwitch, paramInfo.gpsSyncTime,
                paramInfo.voiceCtrlSwitch, paramInfo.voiceSpeakerSwitch,
                paramInfo.edogSwitch, paramInfo.tiltSnapshootSwitch, paramInfo.antiProtect, paramInfo.parkProtect,
                paramInfo.osdSpeed, paramInfo.powerSaveSwitch, paramInfo.adasSwitch, paramInfo.fcwsSwitch,
                paramInfo.ldwsSwitch, paramInfo.snapshotVoiceMonitorSwitch, paramInfo.snapshotVoicePhoneSwitch,
                paramInfo.snapshotVoiceGsensorSwitch, paramInfo.snapshotVoiceGestureSwitch,
                paramInfo.gpsReadyVoiceSwitch, paramInfo.powerOffVoiceSwitch,
                paramInfo.startupVoiceSwitch, paramInfo.toneSwitch, paramInfo.voiceMicrophone,
                paramInfo.timelapseRecMode, paramInfo.videoOsd, paramInfo.horizontalMirrorMode,
                paramInfo.allMirrorMode, paramInfo.verticalMirrorMode,
                paramInfo.wdrSwitch, paramInfo.motionCheck, paramInfo.autoRecord, paramInfo.captureSequenceSwitch,
                paramInfo.captureAntiShakingSwitch, paramInfo.rearMirror, paramInfo.headLightAlert,
                paramInfo.formatAlert, paramInfo.phoneSyncDateSwitch, paramInfo.speedSnapshotSwitch,
                paramInfo.gSensorPowerOnSwitch, paramInfo.emerRecSwitch, paramInfo.timestampSwitch,
                paramInfo.noiseReduceSwitch, paramInfo.gpsPlayVoiceSwitch};

        for (int i = 0; i < switchItems.length; i++) {
            if (switchItems[i].view != null) {
                switchItems[i].view.setChecked(switchArray[i] == 1);
                switchItems[i].view.setVisibility(switchArray[i] != -1 ? View.VISIBLE : View.GONE);
            }
        }

        if (wideDynamicItem.view != null) {
            // Wide dynamic range visibility comes from capability after the switch loop, replacing
            // the result of its -1 check.
            wideDynamicItem.view.setVisibility(capability.isWideDynamicVisible() ? View.VISIBLE : View.GONE);
        }

        // Indexes in the same order as levelItems. Three entries come from the effective getters,
        // so device-specific rules can hide those rows with -1.
        Integer[] levelArray = {getEffectiveQuickVideoDuration(),
                paramInfo.micSensitivity, paramInfo.timelapseRecFrameRate, paramInfo.captureQuality,
                paramInfo.captureResolution, paramInfo.recordFileDuration, paramInfo.voiceSpeaker,
                paramInfo.movieExposure, paramInfo.videoEncode, paramInfo.gSensor, getEffectiveParkingSensor(),
                paramInfo.antiFlicker, paramInfo.screenDormant, paramInfo.autoScreenSaverDuration,
                paramInfo.autoPowerOffDuration, paramInfo.displayMode, getEffectiveParkMode(), paramInfo.videoOsdItem,
                paramInfo.gestureSensor, paramInfo.speedUnit, paramInfo.theme, paramInfo.adasItem,
                paramInfo.voltageIndex, paramInfo.devWorkMode, paramInfo.formateType, paramInfo.formateTimeDuration,
                paramInfo.captureExposure, paramInfo.captureSharpness, paramInfo.captureISO, paramInfo.captureOSDItem,
                paramInfo.captureWhiteBalance, paramInfo.language, paramInfo.timeZone,
                paramInfo.drivingFatigueDuration, paramInfo.motionDetect, paramInfo.autoCloseWifi,
                paramInfo.movieExposureFront, paramInfo.movieExposureRear, paramInfo.parkingWarn, paramInfo.hostLed,
                paramInfo.movieExposureInside, paramInfo.tiltDetection
        };

        // Label arrays, one for each entry of levelArray at the same position.
        String[][] levelArrayLabels = new String[][]{paramInfo.timelapseRecDurationLabels,
                paramInfo.micSensitivityLabels, paramInfo.timelapseRecFrameRateLabels, paramInfo.captureQualityLabels,
                paramInfo.captureResolutionLabels, paramInfo.recordFileDurationLabels, paramInfo.voiceSpeakerLabels,
                paramInfo.movieExposureLabels, paramInfo.videoEncodeLabels, paramInfo.gSensorLabels,
                paramInfo.parkingSensorLabels, paramInfo.antiFlickerLabels, paramInfo.screenDormantLabels,
                paramInfo.autoScreenSaverDurationLabels, paramInfo.autoPowerOffDurationLabels,
                paramInfo.displayModeLabels, paramInfo.parkModeLabels, paramInfo.videoOsdItemLabels,
                paramInfo.gestureSensorLabels, paramInfo.speedUnitLabels, paramInfo.themeLabels,
                paramInfo.adasItemLabels, paramInfo.voltageLabels, paramInfo.devWorkModeLabels,
                paramInfo.formateTypeLabels, paramInfo.formateTimeDurationLabels, paramInfo.captureExposureLabels,
                paramInfo.captureSharpnessLabels, paramInfo.captureISOLabels, paramInfo.captureOSDItemLabels,
                paramInfo.captureWhiteBalanceLabels, paramInfo.languageLabels, paramInfo.timeZoneLabels,
                paramInfo.drivingFatigueDurationLabels, paramInfo.motionDetectLabels,
                paramInfo.autoCloseWifiLabels, paramInfo.movieExposureFrontLabels, paramInfo.movieExposureRearLabels,
                paramInfo.parkingWarnLabels, paramInfo.hostLedLabels, paramInfo.movieExposureInsideLabels,
                paramInfo.tiltDetectionLabels
        };

        for (int i = 0; i < levelItems.length; i++) {
            if (levelItems[i].view == null) {
                continue;
            }
            // A row hides when its index is -1 or it has no labels. Otherwise the index is clamped
            // into range: -3 shows label 0, and 7 with 4 labels shows label 3.
            if (levelArray[i] == -1 || levelArrayLabels[i] == null
                    || levelArrayLabels[i].length == 0) {
                levelItems[i].view.setVisibility(View.GONE);
                continue;
            }
            int index = (levelArray[i] < 0) ? 0 : levelArray[i];
            if (index >= levelArrayLabels[i].length) {
                index = levelArrayLabels[i].length - 1;
            }
            // Tilt detection (103) stays visible but never gets a value text; its click opens the
            // correction confirm instead.
            if (levelItems[i].itemId != 103) {
                levelItems[i].view.setText(ErrorCodeTranslator.localizeUnit(levelArrayLabels[i][index]));
            }
            levelItems[i].view.setVisibility(View.VISIBLE);
        }

        // Mic sensitivity is greyed out while the microphone switch value is 0.
        if (micSensitivityItem.view != null) {
            micSensitivityItem.view.setTableViewDisable(paramInfo.voiceMicrophone == 0, false);
        }

        if (gSensorItem.view != null) {
            // G-sensor sensitivity is greyed out only when the tilt snapshot switch is 0 and the
            // work mode is the moto mode.
            gSensorItem.view.setTableViewDisable(paramInfo.tiltSnapshootSwitch == 0
                    && paramInfo.devWorkMode == DeviceParamInfo.MOTO_WORK_MODE, false);
        }

        if (powerSaveItem.view != null) {
            // Power saving is greyed out in car work mode. true passes switch style to
            // setTableViewDisable, as for switch rows elsewhere.
            powerSaveItem.view.setTableViewDisable(paramInfo.devWorkMode == DeviceParamInfo.CAR_WORK_MODE, true);
        }

        // Raw voltage display. The level loop already hid this row for index -1, so this shows it
        // again with the value: 12 shows as 12V, and 0 shows blank.
        if (voltageItem.view != null && capability.isVoltageValueSupported() && paramInfo.voltageIndex == -1) {
            voltageItem.view.setText(paramInfo.voltage == 0 ? "" : (paramInfo.voltage + "V"));
            voltageItem.view.setVisibility(View.VISIBLE);
        }

        // In the app mode tested here, the quick-video switch stays hidden whatever its value.
        if (quickVideoItem.view != null && DalterexSDK.appMode == AppMode.papago) {
            quickVideoItem.view.setVisibility(View.GONE);
        }

        // 所有子项都不显示,则隐藏父项
        for (int key : groupChildViews.keySet()) {
            // A group stays visible when at least one of its rows is visible at this point in the
            // method.
            List<ConfigTableView> viewList = groupChildViews.get(key);
            boolean flag = false;
            for (ConfigTableView view : viewList) {
                if (view.getVisibility() == View.VISIBLE) {
                    flag = true;
                    break;
                }
            }
            groupViews.get(key).setVisibility(flag ? View.VISIBLE : View.GONE);
        }

        if (wifiNameItem.view != null) {
            // The SSID is shortened in the middle to 25 characters.
            wifiNameItem.view.setText(GeneralUtils.truncateMiddle(device.ssid, 25));
            wifiNameItem.view.setVisibility(capability.isWifiNameVisible() ?
                    View.VISIBLE : View.GONE);
            // These app modes show the Wi-Fi name read-only.
            if (DalterexSDK.appMode == AppMode.honourrobot
                    || DalterexSDK.appMode == AppMode.pasens
                    || DalterexSDK.appMode == AppMode.luzhitong) {
                wifiNameItem.view.setTableViewOnlyShow(true);
            }
        }

        if (wifiPasswordItem.view != null) {
            wifiPasswordItem.view.setVisibility(capability.isWifiPasswordVisible() ?
                    View.VISIBLE : View.GONE);
        }

        if (edogRadarItem.view != null) {
            edogRadarItem.view.setVisibility(capability.isEdogRadarVisible() ? View.VISIBLE : View.GONE);
        }

        if (sdcardFormatItem.view != null) {
            sdcardFormatItem.view.setVisibility(capability.isSdcardFormatVisible() ? View.VISIBLE : View.GONE);
            // An unusable card shows an expired or error label instead of space figures.
            if (!device.status.isSDCanWork()) {
                if (device.status.isSDExpNeedFormat()) {
                    sdcardFormatItem.view.setText(getString(R.string.comm_lable_sdcard_exp));
                } else {
                    sdcardFormatItem.view.setText(getString(R.string.comm_lable_sdcard_error));
                }
            } else {
                // Converts byte counts to GiB: 32,000,000,000 bytes gives about 29.8. Capacity
                // comes from the device and free space from params.
                double total = 1.0 * device.sdCapacity / 1024 / 1024 / 1024;
                double free = 1.0 * paramInfo.sdFree / 1024 / 1024 / 1024;
                // Nothing is shown when both figures are zero, or for the app modes listed.
                if ((total == 0 && free == 0) || OemUtils.isAppMode(AppMode.gomotoplus, AppMode.mufuvideo, AppMode.gomoto)) {
                    sdcardFormatItem.view.setText("");
                } else {
                    // At most two decimals, so 12.3456 prints as 12.35. A side that is zero or
                    // less prints as -- while the other keeps its figure.
                    NumberFormat format = NumberFormat.getInstance();
                    format.setMaximumFractionDigits(2);
                    String capacityValue = String.format(getString(R.string.comm_lable_sdcard_space_all), "--", total + "--");
                    if (total > 0 && free > 0) {
                        capacityValue = String.format(getString(R.string.comm_lable_sdcard_space_all),
                                format.format(free) + "GB", format.format(total) + "GB");
                    } else if (total <= 0) {
                        capacityValue = String.format(getString(R.string.comm_lable_sdcard_space_all),
                                format.format(free) + "GB", "--");
                    } else if (free <= 0) {
                        capacityValue = String.format(getString(R.string.comm_lable_sdcard_space_all),
                                "--", format.format(total) + "GB");
                    }
                    sdcardFormatItem.view.setText(capacityValue);
                }
            }
        }

        if (firmwareVersionItem.view != null) {
            // Visible only when capability allows it and a version exists. The row is display-only
            // when there is no second version string.
            firmwareVersionItem.view.setVisibility(capability.isFirmwareVersionVisible() && !StringUtils.isEmpty(device.version)
                    ? View.VISIBLE : View.GONE);
            firmwareVersionItem.view.setTableViewOnlyShow(TextUtils.isEmpty(device.getEdogVersion()));
            if (!StringUtils.isEmpty(device.version)) {
                // Versions of up to 25 characters go in the value text; longer ones go in the
                // hint.
                if (device.version.length() <= 25)
                    firmwareVersionItem.view.setText(device.version);
                else
                    firmwareVersionItem.view.setHint(device.version);
            }
        }

        if (restoreFactoryItem.view != null) {
            restoreFactoryItem.view.setVisibility(capability.isRestoreFactoryVisible() ?
                    View.VISIBLE : View.GONE);
        }

        // seek bar are special, handled difference.
        int max = 100;
        // Speaker seek bar: max is (options - 1) * scale and progress is the index times the
        // scale. 4 options give max 30, and index 2 gives progress 20. Without options, max stays
        // 100.
        if (speakerVolumeItem.view != null) {
            if (paramInfo.voiceSpeakerOptions != null) {
                max = (paramInfo.voiceSpeakerOptions.length - 1) * seekBarScale;
            }
            speakerVolumeItem.view.seekBar.setMax(max);
            speakerVolumeItem.view.seekBar.setProgress(paramInfo.voiceSpeaker * seekBarScale);
        }

        if (videoExposureItem.view != null) {
            // Without exposure options, the exposure bar falls back to max. That is the speaker's
            // computed max when the speaker row exists and has options, else 100.
            int exposureMax = paramInfo.movieExposureOptions != null
                    ? (paramInfo.movieExposureOptions.length - 1) * seekBarScale : max;
            videoExposureItem.view.seekBar.setMax(exposureMax);
            videoExposureItem.view.seekBar.setProgress(paramInfo.movieExposure * seekBarScale);
        }
    }

    /**
     * Handles back from the list or from a sub-page. force skips the fragment's own shouldInterceptBack().
     * The list is refreshed first, so values changed on a sub-page show at once. Any exception
     * falls back to leaving the settings screen.
     */
    public final void exitSettingPage(boolean force) {
        try {
            if (fragmentContainer.getVisibility() == View.VISIBLE) {
                updateViews();
                final FragmentManager fm = getSupportFragmentManager();
                int backStackCount = fm.getBackStackEntryCount();
                BaseFragment fragment = currentFragment;
                // Without force, a sub-page that intercepts back keeps the screen as it is.
                if (fragment != null && !force && fragment.shouldInterceptBack()) {
                    return;
                }
                // Nested sub-pages pop one level. When only one entry remains, the container
                // slides out and the list comes back instead.
                if (backStackCount > 1) {
                    fm.popBackStack();
                } else {
                    // Clearing currentFragment means the next back press on the list goes to
                    // returnToPreview.
                    setCurrentFragment(null);
                    Animation openAnim = AnimationUtils.loadAnimation(this,
                            getCloseEnterAnim());
                    scrollView.setAnimation(openAnim);
                    scrollView.setVisibility(View.VISIBLE);
                    Animation closeAnim = AnimationUtils.loadAnimation(this,
                            getCloseExitAnim());
                    closeAnim.setAnimationListener(new AbsFragment.FragmentCloseExitAnimListener(fm, fragmentContainer));
                    fragmentContainer.setAnimation(closeAnim);
                    // The list title replaces the sub-page title set when the page opened.
                    setPageTitle(getString(R.string.setting_table_title_camera));

                    // A screen opened straight to a sub-page through an intent extra leaves
                    // entirely when that page closes.
                    if (getIntent().getBooleanExtra(KEY_MODIFY_PASSWORD, false) ||
                            getIntent().getBooleanExtra(KEY_DEVICE_STORAGE, false)) {
                        returnToPreview();
                    }
                }
            } else {
                // Back pressed on the list itself leaves the screen.
                returnToPreview();
            }
        } catch (Exception e) {
            // Any failure during navigation is logged and the screen still leaves.
            Logger.e(TAG, e);
            returnToPreview();
        }
    }

    public final void showConfirmDialog(int id, String promp, int value) {
        // A two-button dialog whose confirm dismisses it and hands id and value to
        // onConfirmDialogClick.
        DefaultDialog confirmDialog = DialogFactory.createTwoButtonDialog(this, promp,
                "showConfirmDialog");
        confirmDialog.setFirstButtonText(getString(R.string.comm_btn_cancel));
        confirmDialog.setSecondButtonText(getString(R.string.comm_btn_confirm));
        confirmDialog.setSecondButtonListener(v -> {
            onConfirmDialogClick(confirmDialog, id, value, v);
        });
        confirmDialog.show();
    }

    /**
     * Takes the device out of setting mode (intoSettingUi with false) and back to preview on a
     * background thread, then finishes. The screen closes whatever the response code.
     */
    public final void returnToPreview() {
        showLoading(10);
        new AsyncJob<Object, Object>() {
            @Override
            public Object doInBackground(Object param) {
                ApiResponse rsp = cameraService.deviceRouter.intoSettingUi(device, false);
                cameraService.backToPreviewUI();
                return rsp;
            }

            @Override
            public void onPostExecute(Object result) {
                dismissLoading();
                // The loading indicator is dismissed first, so it does not outlive a screen that
                // is already finishing.
                if (isFinishing()) {
                    return;
                }
                finish();
            }
        }.execute();
    }

    public final void saveInputSetting(View viewMayNull,
                                       app.detect.SettingItem supportSettingItem,
                                       String input) {
        // Sends the typed text for a table input row. On code 0 the row shows the item's
        // inputValue as it is after the call; otherwise a failure toast is shown.
        new AsyncJob<Integer, Integer>() {
            @Override
            public Integer doInBackground(Integer param) {
                ApiResponse rsp = cmdSender.setInputSimpleItemAction(supportSettingItem, device, input);
                return rsp.code;
            }

            @Override
            public void onPostExecute(Integer result) {
                if (result.intValue() == 0) {
                    ((ConfigTableView) viewMayNull).setText(supportSettingItem.inputValue);
                } else {
                    showToast(R.string.comm_msg_save_failed);
                }
            }
        }.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters. initViews creates the named rows and their views, and loadSettings sets
        // paramInfo and paints. setupSpecialItems then needs paramInfo for the seek bar options,
        // and performPendingClicks needs the laid-out views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting);
        // The service, capability and sender are fetched before the device check; capability
        // lookup therefore runs even for a missing device.
        cameraService = DalterexSDK.getModule(CameraService.class);
        device = cameraService.curConnectedDevice;
        capability = AppCore.getInstance().configHelper.getCapability(device);
        cmdSender = cameraService.cmdSender;
        // Without a connected device, the screen closes before building anything or registering
        // for events.
        if (device == null || !device.isConnected()) {
            Logger.w(TAG, "device is null or device is disconnected");
            finish();
            return;
        }
        initViews();
        loadSettings();
        setupSpecialItems();
        performPendingClicks();
        // Registered last, once the views exist, so the event handler can finish a fully built
        // screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown so no camera event reaches a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceMsgReceive(CameraEBusMsg cameraMsg) {
        // One device message id closes the screen; every other message is ignored.
        if (cameraMsg.msgId == 263426) {
            finish();
        }
    }

    /**
     * Formats the storage with the given index. The waiting dialog is stored in the inherited
     * loadingDialog field and shown for at most 20 seconds. Success repaints, and either way a
     * toast reports the result.
     */
    public final void formatSdCard(int index) {
        (loadingDialog = WaitingDialog.showWaiting(this, getString(R.string.comm_wait_simple),
                Boolean.TRUE)).showForSeconds(20);
        new AsyncJob<Object, Integer>() {
            @Override
            public void onPostExecute(final Integer code) {
                // Once the activity is going away, dismissal, repaint and toast are all skipped.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (code == 0) {
                    updateViews();
                }
                loadingDialog.dismiss();
                showToast(code != 0 ? R.string.storage_msg_dev_sdcard_format_fail
                        : R.string.storage_msg_dev_sdcard_format_success);
            }

            @Override
            public Integer doInBackground(Object o) {
                return cmdSender.setDeviceSdcardFormat(device, index).code;
            }
        }.execute();
    }

    /**
     * Restores factory settings on the device. On success the job waits 4 s before returning.
     * Device API types 4, 2 and 9 are then disconnected, and the rest reload settings with
     * SettingLoadTask. One failure code also disconnects.
     */
    public final void restoreFactory() {
        WaitingDialog dialog = WaitingDialog.showWaiting(this,
                getString(R.string.comm_loading_simple), Boolean.TRUE);
        dialog.show();
        new AsyncJob<Object, Integer>() {
            @Override
            public Integer doInBackground(Object param) {
                int code = cameraService.deviceRouter.restoreFactorySettings(device).code;
                if (code == 0) {
                    // The pause runs on the background thread, so the waiting dialog stays up
                    // meanwhile.
                    ThreadUtils.sleep(4000L);
                }
                return code;
            }

            @Override
            public void onPostExecute(Integer code) {
                showToast(code != 0 ? R.string.reset_system_cfg_failed :
                        R.string.reset_system_cfg_success);
                dialog.dismiss();
                if (code == 0) {
                    if (device.devApiType != 4
                            && device.devApiType != 2
                            && device.devApiType != 9) {
                        // reload settings.
                        new SettingLoadTask(CameraSettingActivity.this).execute();
                    } else {
                        cameraService.deviceDisconnect(device);
                    }
                } else if (code == 4120) {
                    cameraService.deviceDisconnect(device);
                }
            }
        }.execute();
    }

    /**
     * Asks the device to correct its tilt reference and reports the outcome in a popup. The
     * waiting dialog is dismissed after the popup is shown.
     */
    public final void correctTilt() {
        WaitingDialog dialog = WaitingDialog.showWaiting(this,
                getString(R.string.comm_loading_simple), Boolean.TRUE);
        dialog.show();
        new AsyncJob<Object, Integer>() {
            @Override
            public void onPostExecute(Integer code) {
                MessagePopup.showMessage(CameraSettingActivity.this, getString(code != 0 ? R.string.setting_table_name_tilt_correct_failed :
                        R.string.setting_table_name_tilt_correct_success));
                dialog.dismiss();
            }

            @Override
            public Integer doInBackground(Object o) {
                ApiResponse rsp = cameraService.cmdSender.setTiltDetectionCorrect(device);
                return rsp.code;
            }
        }.execute();
    }

    public final void performPendingClicks() {
        // Each check runs on its own, so with both extras set both rows are clicked in turn.
        if (getIntent().getBooleanExtra(KEY_MODIFY_PASSWORD, false)) {
            wifiPasswordItem.view.performClick();
        }
        if (getIntent().getBooleanExtra(KEY_DEVICE_STORAGE, false)) {
            sdcardFormatItem.view.performClick();
        }
    }

    // Control types: 0 select, 1 switch, 4 seek bar, 5 input confirm, 6 and 8 plain rows.
    public final void addSettingItemView(int id, app.detect.SettingItem supportSettingItem,
                                         ConfigTableGroup itemContainer, int inGroupId, Drawable indicator) {
        // Builds one row from a setting-table item, adds it to itemContainer, and records it under
        // inGroupId in groupChildViews and in supportItemViews. Types 0, 5, 1 and 4 get their
        // specific setup. Types 6 and 8 only get the arrow, and any other type gets neither
        // listener nor arrow.
        ConfigTableView itemView = new ConfigTableView(this);
        itemView.setName((supportSettingItem.nameRes != -1) ? getString(supportSettingItem.nameRes)
                : ErrorCodeTranslator.localizeUnit(supportSettingItem.title));
        itemView.setHint((supportSettingItem.hintRes != -1) ? getString(supportSettingItem.hintRes)
                : supportSettingItem.description);
        itemView.setBackgroundResource(R.drawable.table_row_selector_bg_radius0);
        int controlType = supportSettingItem.getType();
        itemView.setType(controlType);
        // The child list is created on first use, so a row can join a group id that has no header
        // container.
        List<ConfigTableView> childItemViewList = groupChildViews.get(inGroupId);
        if (childItemViewList == null) {
            childItemViewList = new ArrayList<>();
            groupChildViews.put(inGroupId, childItemViewList);
        }
        childItemViewList.add(itemView);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (controlType == 0) {
            itemView.setOnClickListener(selectClickListener);
            itemView.setNextIcon(indicator);
            // 255 disables the select row without any value text.
            if (supportSettingItem.currentIndex == 255) {
                itemView.setTableViewDisable(true, false);
            } else {
                itemView.setText(ErrorCodeTranslator.localizeUnit(
                        supportSettingItem.labels[supportSettingItem.currentIndex]));
            }
        } else if (controlType == 5) {
            itemView.setOnClickListener(confirmClickListener);
            itemView.setNextIcon(indicator);
            // Input rows show the stored text and open the input dialog through
            // confirmClickListener.
            itemView.setText(supportSettingItem.inputValue);
        } else if (controlType != 8 && controlType != 6) {
            if (controlType == 1) {
                if (supportSettingItem.currentIndex == 255) {
                    itemView.setTableViewDisable(true, true);
                } else {
                    itemView.setChecked(supportSettingItem.currentIndex == 1);
                }
                itemView.setOnClickListener(toggleClickListener);
            } else if (controlType == 4) {
                // Table seek bars are 84 dp tall, matching the fixed seek bar rows after
                // setupSpecialItems.
                itemParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dpToPx(this, 84.0F));
                // Icons win when either icon id is positive. Texts are used only without icons,
                // and only when at least one text exists.
                if (supportSettingItem.seekBarLeftIcon <= 0 && supportSettingItem.seekBarRightIcon <= 0) {
                    if (supportSettingItem.seekBarLeftText != null || supportSettingItem.seekBarRightText != null) {
                        itemView.setSeekBarLeftString(ErrorCodeTranslator.localizeUnit(supportSettingItem.seekBarLeftText));
                        itemView.setSeekBarRightString(ErrorCodeTranslator.localizeUnit(supportSettingItem.seekBarRightText));
                    }
                } else {
                    itemView.setSeekBarLeftIcon(supportSettingItem.seekBarLeftIcon);
                    itemView.setSeekBarRightIcon(supportSettingItem.seekBarRightIcon);
                }
                itemView.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Live label while dragging: progress 27 with scale 10 shows labels[2].
                        itemView.setText(supportSettingItem.labels[progress / seekBarScale]);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // On release the index is sent, then the thumb snaps to that option's
                        // step.
                        applySettingValue(itemView, id, supportSettingItem, seekBar.getProgress() / seekBarScale);
                        seekBar.setProgress((seekBar.getProgress() / seekBarScale) * seekBarScale);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }
                });
                // Max and start position use the same scaling: 3 options give max 20, and
                // currentIndex 1 starts at 10.
                int max = (supportSettingItem.options.length - 1) * seekBarScale;
                itemView.seekBar.setMax(max);
                itemView.seekBar.setProgress(supportSettingItem.currentIndex * seekBarScale);
            }
        } else {
            itemView.setNextIcon(indicator);
        }
        // The tag is read by all three click listeners and by refreshItemViews to find the table
        // entry.
        itemView.setTag(Integer.valueOf(id));
        supportItemViews.add(itemView);
        itemContainer.addView(itemView, itemParams);
    }

    /**
     * Places every visible table item into its own group, falling back to 9002 and then 9004 when
     * that group was not built. Items with none of these groups are dropped. The map is cleared
     * afterwards, so later calls and the id loop in initViews find nothing left to place.
     */
    public final void addRemainingItems(Drawable indicator, Map<Integer, app.detect.SettingItem> supportSettingItemList) {
        if (supportSettingItemList != null && supportSettingItemList.size() > 0) {
            for (Map.Entry<Integer, app.detect.SettingItem> entry : supportSettingItemList.entrySet()) {
                app.detect.SettingItem supportSettingItem = entry.getValue();
                int groupId = supportSettingItem.groupId;
                // Invisible items are skipped here but still cleared below, so they never get a
                // row.
                if (!supportSettingItem.isVisible()) {
                    continue;
                }
                ConfigTableGroup itemContainer = groupViews.get(supportSettingItem.groupId);
                if (itemContainer == null) {
                    itemContainer = groupViews.get(9002);
                    groupId = 9002;
                }
                if (itemContainer == null) {
                    itemContainer = groupViews.get(9004);
                    groupId = 9004;
                }
                if (itemContainer == null) {
                    continue;
                }
                addSettingItemView(entry.getKey().intValue(), supportSettingItem, itemContainer, groupId, indicator);
            }
            supportSettingItemList.clear();
        }
    }

    public final void loadSettings() {
        // Label arrays are updated first so the first paint has text. Cached values show at once,
        // then SettingLoadTask fetches fresh ones and repaints.
        cameraService.deviceRouter.settingRouter.updateLabels(device);
        updateViews();
        refreshItemViews();
        new SettingLoadTask(this).execute();
    }

    /**
     * Turns the speaker volume and video exposure rows into seek bars when the device lists
     * options; the speaker also needs a valid first option. Otherwise they stay select rows. Both
     * heights are forced to 84 dp, replacing the 56 dp set in initViews.
     */
    public final void setupSpecialItems() {
        int seekBarHeight = ScreenUtils.dpToPx(this, 84.0F);
        ConfigTableView speakerView = speakerVolumeItem.view;
        if (speakerView != null) {
            String[] levelArray = null;
            if (device != null && (levelArray = paramInfo.voiceSpeakerOptions) != null && levelArray.length > 0
                    && StringUtils.isValid(levelArray[0])) {
                // The row's click listener is removed so only the seek bar changes this value.
                speakerView.setOnClickListener(null);
                ViewGroup.LayoutParams params = speakerView.getLayoutParams();
                params.height = seekBarHeight;
                speakerView.setLayoutParams(params);
                speakerView.setType(4);
                speakerView.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // A null setting item skips the table path, so the fixed speaker level
                        // command (209) runs with the index.
                        applySettingValue(speakerView, 209, null,
                                seekBar.getProgress() / seekBarScale);
                        seekBar.setProgress((seekBar.getProgress() / seekBarScale) * seekBarScale);
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Labels come from voiceSpeakerLabels, indexed by progress divided by the
                        // scale.
                        speakerView.setText(ErrorCodeTranslator.localizeUnit(paramInfo.voiceSpeakerLabels[progress / seekBarScale]));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }
                });
            } else {
                speakerView.setOnClickListener(selectClickListener);
            }
        }

        ConfigTableView exposureView = videoExposureItem.view;
        if (exposureView != null) {
            String[] levelArray = null;
            if (device != null && (levelArray = paramInfo.movieExposureOptions) != null && levelArray.length > 0) {
                exposureView.setOnClickListener(null);
                ViewGroup.LayoutParams params = exposureView.getLayoutParams();
                params.height = seekBarHeight;
                exposureView.setLayoutParams(params);
                exposureView.setType(4);
                exposureView.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // As for the speaker, the fixed exposure command (210) receives the option
                        // index.
                        applySettingValue(exposureView, 210, null,
                                seekBar.getProgress() / seekBarScale);
                        seekBar.setProgress((seekBar.getProgress() / seekBarScale) * seekBarScale);
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        exposureView.setText(paramInfo.movieExposureLabels[progress / seekBarScale]);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }
                });
                // Returning here keeps the exposure row off the select listener; without options
                // it falls through and opens a dialog on click.
                return;
            }
            exposureView.setOnClickListener(selectClickListener);
        }
    }

    // Control types: 0 select, 1 switch, 4 seek bar.
    public void buildItems() {
        // Creates every fixed row and fills settingItems for one of two layouts chosen by app
        // mode. Group rows use ids 9000 to 9004. Only rows in settingItems can be laid out, but
        // the named fields and the two pairing arrays are set either way.
        SettingItem videoGroup = new SettingItem(9000,
                SettingItem.SETTING_GROUP, getString(R.string.select_file_video_title));
        SettingItem imageGroup = new SettingItem(9001,
                SettingItem.SETTING_GROUP, getString(R.string.select_file_image_title));
        SettingItem advanceGroup = new SettingItem(9002,
                SettingItem.SETTING_GROUP, getString(R.string.setting_table_name_advance_title));
        SettingItem parkGroup = new SettingItem(9003,
                SettingItem.SETTING_GROUP, getString(R.string.setting_table_name_park_protect_title));
        SettingItem commonGroup = new SettingItem(9004,
                SettingItem.SETTING_GROUP, getString(R.string.mine_setting_head_universal));
        SettingItem phoneSyncDateItem = new SettingItem(43,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_phone_sync_date));
        SettingItem speedSnapshotItem = new SettingItem(44,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_speed_snapshot));
        SettingItem microphoneItem = new SettingItem(4,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_microphone));
        SettingItem speakerSwitchItem = new SettingItem(33,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_speaker));
        SettingItem voiceCtrlItem = new SettingItem(34,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_voice_ctrl));
        wideDynamicItem = new SettingItem(5,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_wide_dynamic));
        SettingItem antiProtectItem = new SettingItem(20,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_anti_protect));
        SettingItem autoRecordItem = new SettingItem(7,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_auto_record));
        SettingItem gpsSyncTimeItem = new SettingItem(36,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_gps_synctime));
        SettingItem videoWaterItem = new SettingItem(10,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_videowater));
        SettingItem speedWaterItem = new SettingItem(18,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_speed_videowater));
        SettingItem allMirrorItem = new SettingItem(13,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_all_mirror),
                getString(R.string.setting_table_name_all_mirror_detail));
        SettingItem horMirrorItem = new SettingItem(11,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_hor_mirror));
        SettingItem verFlipItem = new SettingItem(12,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_ver_flip));
        SettingItem emotionTipItem = new SettingItem(31,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_emotiontip));
        SettingItem edogVoiceItem = new SettingItem(32,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_edog_voice));
        SettingItem gpsReadyVoiceItem = new SettingItem(23,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_gpsready_voice));
        SettingItem gpsPlayVoiceItem = new SettingItem(47,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_gps_play_voice));
        SettingItem gestureSnapVoiceItem = new SettingItem(27,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_gesture_snap_voice));
        SettingItem gsensorSnapVoiceItem = new SettingItem(28,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_gsensor_snap_voice));
        SettingItem phoneSnapVoiceItem = new SettingItem(29,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_phone_snap_voice));
        SettingItem monitorVoiceItem = new SettingItem(30,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_monitor_voice));
        SettingItem rearMirrorItem = new SettingItem(40,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_rear_mirror));
        SettingItem motionCheckItem = new SettingItem(6,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_motion_check));
        powerSaveItem = new SettingItem(17,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_savepower));
        SettingItem tiltSnapshootItem = new SettingItem(16,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_tilt_snapshoot));
        SettingItem ldwsItem = new SettingItem(25,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_ldws));
        SettingItem fcwsItem = new SettingItem(26,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_fcws));
        SettingItem adasSwitchItem = new SettingItem(35,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_adas));
        SettingItem dmsItem = new SettingItem(37,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_dms));
        SettingItem headlightAlertItem = new SettingItem(41,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_headlight_alert));
        SettingItem toneItem = new SettingItem(15,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_tone));
        SettingItem startupVoiceItem = new SettingItem(21,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_startup_voice));
        SettingItem powerOffVoiceItem = new SettingItem(22,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_poweroff_voice));
        SettingItem formattingAlertItem = new SettingItem(42,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_30_days_formatting_alert));
        SettingItem parkProtectItem = new SettingItem(19,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_park_protect),
                getString(R.string.setting_table_name_park_protect_hit));
        quickVideoItem = new SettingItem(9,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_qucikvideo),
                getString(R.string.setting_table_name_qucikvideo_hit));
        SettingItem noiseReduceItem = new SettingItem(45,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_noise_reduction));
        SettingItem shakeItem = new SettingItem(46,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_shake));
        SettingItem emerRecItem = new SettingItem(429,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_emerrec));
        SettingItem timestampItem = new SettingItem(430,
                SettingItem.SETTING_ITEM, 1,
                getString(R.string.setting_table_name_timestamp));
        micSensitivityItem = new SettingItem(215,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_mic_sensitivity));
        speakerVolumeItem = new SettingItem(209,
                SettingItem.SETTING_ITEM, 4,
                getString(R.string.setting_table_name_speaker_volume),
                R.drawable.volume_min, R.drawable.volume_max);
        SettingItem captureResItem = new SettingItem(220,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_capture_res));
        SettingItem captureSizeItem = new SettingItem(204,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_capture_size));
        recordResolutionItem = new SettingItem(201,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_record_resolution));
        SettingItem recFileDurationItem = new SettingItem(205,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_rec_file_duration),
                getString(R.string.setting_table_name_rec_file_duration_hit));
        SettingItem antiFlickerItem = new SettingItem(208,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_anti_flicker));
        SettingItem recordEncodeItem = new SettingItem(14,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_record_encode));
        videoExposureItem = new SettingItem(210,
                SettingItem.SETTING_ITEM, 4,
                getString(R.string.setting_table_name_video_exposure),
                R.drawable.light_min, R.drawable.light_max);
        SettingItem evFrontItem = new SettingItem(240,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_ev_front));
        SettingItem evRearItem = new SettingItem(241,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_ev_rear));
        SettingItem evInteriorItem = new SettingItem(243,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.label_setting_interior_ev));
        SettingItem parkWarnItem = new SettingItem(242,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_park_warn));
        SettingItem videoOsdItem = new SettingItem(222,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_video_osd_item));
        SettingItem tvModeItem = new SettingItem(219,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_tv_mode));
        SettingItem autoPowerOffItem = new SettingItem(218,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_auto_power_off));
        SettingItem captureExposureItem = new SettingItem(232,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_capture_exposure));
        SettingItem captureSequenceItem = new SettingItem(38,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_capture_sequence));
        SettingItem captureAntiShakingItem = new SettingItem(39,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_capture_antishaking));
        SettingItem captureIsoItem = new SettingItem(234,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_capture_iso));
        SettingItem captureSharpnessItem = new SettingItem(233,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_capture_sharpness));
        SettingItem captureOsdItem = new SettingItem(235,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_capture_osditem));
        SettingItem captureWhiteBalanceItem = new SettingItem(236,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_capture_whitebalance));
        SettingItem motionDetectItem = new SettingItem(237,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_motion_check));
        SettingItem workModeItem = new SettingItem(214,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_workmode));
        SettingItem adasItem = new SettingItem(228,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_adas));
        gSensorItem = new SettingItem(202,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_sensor_sensitivity),
                getString(R.string.setting_table_name_sensor_sensitivity_hit));
        SettingItem gestureSensitivityItem = new SettingItem(223,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_gesture_sensitivity));
        SettingItem speedUnitItem = new SettingItem(224,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_unit_speed));
        SettingItem drivingFatigueItem = new SettingItem(231,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_driving_fatigue));
        SettingItem screenLightItem = new SettingItem(216,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_screen_light),
                getString(R.string.setting_table_name_screen_light_hint));
        SettingItem screenSaverItem = new SettingItem(217,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_into_screen_saver),
                getString(R.string.setting_table_name_screen_light_hint));
        SettingItem hostLedItem = new SettingItem(310,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.camera_led_setting));
        SettingItem timeZoneItem = new SettingItem(238,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_timezone));
        SettingItem devThemeItem = new SettingItem(226,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_dev_theme));
        parkModeItem = new SettingItem(221,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_parking_mode));
        SettingItem parkingSecurityItem = new SettingItem(203,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_parking_security),
                getString(R.string.setting_table_name_parking_security_hit));
        SettingItem quickVideoDurationItem = new SettingItem(207,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_qucikvideo_duration),
                getString(R.string.setting_table_name_qucikvideo_duration_hit));
        SettingItem quickVideoFrameRateItem = new SettingItem(211,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_qucikvideo_framerate),
                getString(R.string.setting_table_name_qucikvideo_framerate_hit));
        voltageItem = new SettingItem(229,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_voltage),
                getString(R.string.modify_device_voltage_warnning));
        SettingItem languageItem = new SettingItem(230,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_language));
        edogRadarItem = new SettingItem(301,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_edog_radar));
        SettingItem formatTypeItem = new SettingItem(213,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_format_type));
        SettingItem formatTimeDurationItem = new SettingItem(225,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_format_time_duration));
        SettingItem autoCloseWifiItem = new SettingItem(239,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_wifi_open),
                getString(R.string.setting_table_name_wifi_open_hit));
        // One app mode drops the hint under the Wi-Fi auto-close row.
        if (DalterexSDK.appMode == AppMode.gomotoplus) {
            autoCloseWifiItem.hint = null;
        }
        wifiNameItem = new SettingItem(8000,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_wifi_name));
        wifiPasswordItem = new SettingItem(8001,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_wifi_password),
                getString(R.string.setting_table_name_modify_wifipwd_detail));
        firmwareVersionItem = new SettingItem(8002,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_firmware_version));
        sdcardFormatItem = new SettingItem(101,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_sdcard_format));
        restoreFactoryItem = new SettingItem(102,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_restore_factory));
        SettingItem tiltDetectionItem = new SettingItem(103,
                SettingItem.SETTING_ITEM, 0,
                getString(R.string.setting_table_name_tilt_detection));
        // Reduced layout for the listed app modes: a single common group and a shorter item set.
        // Items left out keep a null view, and updateViews skips them.
        if (OemUtils.isAppMode(AppMode.mufuvideo, AppMode.gomotoplus, AppMode.gomoto)) {
            settingItems.put(commonGroup.itemId, commonGroup);
            settingItems.put(speedSnapshotItem.itemId, speedSnapshotItem);
            settingItems.put(shakeItem.itemId, shakeItem);
            settingItems.put(microphoneItem.itemId, microphoneItem);
            settingItems.put(recFileDurationItem.itemId, recFileDurationItem);
            settingItems.put(tiltDetectionItem.itemId, tiltDetectionItem);
            settingItems.put(emerRecItem.itemId, emerRecItem);
            settingItems.put(sdcardFormatItem.itemId, sdcardFormatItem);
            settingItems.put(autoCloseWifiItem.itemId, autoCloseWifiItem);
            settingItems.put(recordResolutionItem.itemId, recordResolutionItem);
            settingItems.put(timestampItem.itemId, timestampItem);
            settingItems.put(videoWaterItem.itemId, videoWaterItem);
            settingItems.put(hostLedItem.itemId, hostLedItem);
            settingItems.put(videoExposureItem.itemId, videoExposureItem);
            settingItems.put(evFrontItem.itemId, evFrontItem);
            settingItems.put(evRearItem.itemId, evRearItem);
            settingItems.put(evInteriorItem.itemId, evInteriorItem);
            settingItems.put(timeZoneItem.itemId, timeZoneItem);
            settingItems.put(noiseReduceItem.itemId, noiseReduceItem);
            settingItems.put(speedUnitItem.itemId, speedUnitItem);
            settingItems.put(speedWaterItem.itemId, speedWaterItem);
            settingItems.put(antiFlickerItem.itemId, antiFlickerItem);
            settingItems.put(speakerVolumeItem.itemId, speakerVolumeItem);
            settingItems.put(gSensorItem.itemId, gSensorItem);
            settingItems.put(screenLightItem.itemId, screenLightItem);
            settingItems.put(parkModeItem.itemId, parkModeItem);
            settingItems.put(parkWarnItem.itemId, parkWarnItem);
            settingItems.put(voiceCtrlItem.itemId, voiceCtrlItem);
            settingItems.put(toneItem.itemId, toneItem);
            settingItems.put(gpsPlayVoiceItem.itemId, gpsPlayVoiceItem);
            settingItems.put(parkProtectItem.itemId, parkProtectItem);
            settingItems.put(languageItem.itemId, languageItem);
            settingItems.put(screenSaverItem.itemId, screenSaverItem);
            settingItems.put(wifiPasswordItem.itemId, wifiPasswordItem);
            settingItems.put(restoreFactoryItem.itemId, restoreFactoryItem);
            settingItems.put(firmwareVersionItem.itemId, firmwareVersionItem);
        } else {
            // Full layout. Group rows come before their members here, but the order on the page
            // comes from the filter's supportedIds.
            settingItems.put(videoGroup.itemId, videoGroup);
            settingItems.put(phoneSyncDateItem.itemId, phoneSyncDateItem);
            settingItems.put(speedSnapshotItem.itemId, speedSnapshotItem);
            settingItems.put(microphoneItem.itemId, microphoneItem);
            settingItems.put(micSensitivityItem.itemId, micSensitivityItem);
            settingItems.put(speakerVolumeItem.itemId, speakerVolumeItem);
            settingItems.put(speakerSwitchItem.itemId, speakerSwitchItem);
            settingItems.put(voiceCtrlItem.itemId, voiceCtrlItem);
            settingItems.put(captureResItem.itemId, captureResItem);
            settingItems.put(captureSizeItem.itemId, captureSizeItem);
            settingItems.put(recordResolutionItem.itemId, recordResolutionItem);
            settingItems.put(recFileDurationItem.itemId, recFileDurationItem);
            settingItems.put(antiFlickerItem.itemId, antiFlickerItem);
            settingItems.put(recordEncodeItem.itemId, recordEncodeItem);
            settingItems.put(videoExposureItem.itemId, videoExposureItem);
            settingItems.put(wideDynamicItem.itemId, wideDynamicItem);
            settingItems.put(antiProtectItem.itemId, antiProtectItem);
            settingItems.put(autoRecordItem.itemId, autoRecordItem);
            settingItems.put(gpsSyncTimeItem.itemId, gpsSyncTimeItem);
            settingItems.put(videoWaterItem.itemId, videoWaterItem);
            settingItems.put(videoOsdItem.itemId, videoOsdItem);
            settingItems.put(speedWaterItem.itemId, speedWaterItem);
            settingItems.put(allMirrorItem.itemId, allMirrorItem);
            settingItems.put(horMirrorItem.itemId, horMirrorItem);
            settingItems.put(verFlipItem.itemId, verFlipItem);
            settingItems.put(emotionTipItem.itemId, emotionTipItem);
            settingItems.put(edogVoiceItem.itemId, edogVoiceItem);
            settingItems.put(gpsReadyVoiceItem.itemId, gpsReadyVoiceItem);
            settingItems.put(gestureSnapVoiceItem.itemId, gestureSnapVoiceItem);
            settingItems.put(gsensorSnapVoiceItem.itemId, gsensorSnapVoiceItem);
            settingItems.put(phoneSnapVoiceItem.itemId, phoneSnapVoiceItem);
            settingItems.put(monitorVoiceItem.itemId, monitorVoiceItem);
            settingItems.put(tvModeItem.itemId, tvModeItem);
            settingItems.put(autoPowerOffItem.itemId, autoPowerOffItem);
            settingItems.put(rearMirrorItem.itemId, rearMirrorItem);
            settingItems.put(imageGroup.itemId, imageGroup);
            settingItems.put(captureExposureItem.itemId, captureExposureItem);
            settingItems.put(captureSequenceItem.itemId, captureSequenceItem);
            settingItems.put(captureAntiShakingItem.itemId, captureAntiShakingItem);
            settingItems.put(captureSharpnessItem.itemId, captureSharpnessItem);
            settingItems.put(captureIsoItem.itemId, captureIsoItem);
            settingItems.put(captureOsdItem.itemId, captureOsdItem);
            settingItems.put(captureWhiteBalanceItem.itemId, captureWhiteBalanceItem);
            settingItems.put(advanceGroup.itemId, advanceGroup);
            settingItems.put(motionCheckItem.itemId, motionCheckItem);
            settingItems.put(motionDetectItem.itemId, motionDetectItem);
            settingItems.put(workModeItem.itemId, workModeItem);
            settingItems.put(powerSaveItem.itemId, powerSaveItem);
            settingItems.put(tiltSnapshootItem.itemId, tiltSnapshootItem);
            settingItems.put(ldwsItem.itemId, ldwsItem);
            settingItems.put(fcwsItem.itemId, fcwsItem);
            settingItems.put(adasSwitchItem.itemId, adasSwitchItem);
            settingItems.put(dmsItem.itemId, dmsItem);
            settingItems.put(adasItem.itemId, adasItem);
            settingItems.put(gSensorItem.itemId, gSensorItem);
            settingItems.put(gestureSensitivityItem.itemId, gestureSensitivityItem);
            settingItems.put(speedUnitItem.itemId, speedUnitItem);
            settingItems.put(drivingFatigueItem.itemId, drivingFatigueItem);
            settingItems.put(headlightAlertItem.itemId, headlightAlertItem);
            settingItems.put(screenLightItem.itemId, screenLightItem);
            settingItems.put(screenSaverItem.itemId, screenSaverItem);
            settingItems.put(toneItem.itemId, toneItem);
            settingItems.put(startupVoiceItem.itemId, startupVoiceItem);
            settingItems.put(powerOffVoiceItem.itemId, powerOffVoiceItem);
            settingItems.put(formattingAlertItem.itemId, formattingAlertItem);
            settingItems.put(timeZoneItem.itemId, timeZoneItem);
            settingItems.put(devThemeItem.itemId, devThemeItem);
            settingItems.put(parkGroup.itemId, parkGroup);
            settingItems.put(parkProtectItem.itemId, parkProtectItem);
            settingItems.put(parkModeItem.itemId, parkModeItem);
            settingItems.put(parkingSecurityItem.itemId, parkingSecurityItem);
            settingItems.put(quickVideoItem.itemId, quickVideoItem);
            settingItems.put(quickVideoDurationItem.itemId, quickVideoDurationItem);
            settingItems.put(quickVideoFrameRateItem.itemId, quickVideoFrameRateItem);
            settingItems.put(voltageItem.itemId, voltageItem);
            settingItems.put(commonGroup.itemId, commonGroup);
            settingItems.put(languageItem.itemId, languageItem);
            settingItems.put(wifiNameItem.itemId, wifiNameItem);
            settingItems.put(wifiPasswordItem.itemId, wifiPasswordItem);
            settingItems.put(edogRadarItem.itemId, edogRadarItem);
            settingItems.put(formatTypeItem.itemId, formatTypeItem);
            settingItems.put(formatTimeDurationItem.itemId, formatTimeDurationItem);
            settingItems.put(firmwareVersionItem.itemId, firmwareVersionItem);
            settingItems.put(sdcardFormatItem.itemId, sdcardFormatItem);
            settingItems.put(restoreFactoryItem.itemId, restoreFactoryItem);
        }

        // Same order as the switch values in updateViews().
        switchItems = new SettingItem[]{emotionTipItem, dmsItem, gpsSyncTimeItem, voiceCtrlItem, speakerSwitchItem,
                edogVoiceItem, tiltSnapshootItem, antiProtectItem, parkProtectItem, speedWaterItem, powerSaveItem,
                adasSwitchItem, fcwsItem, ldwsItem, monitorVoiceItem, phoneSnapVoiceItem, gsensorSnapVoiceItem,
                gestureSnapVoiceItem, gpsReadyVoiceItem, powerOffVoiceItem, startupVoiceItem, toneItem,
                microphoneItem, quickVideoItem, videoWaterItem, horMirrorItem, allMirrorItem, verFlipItem,
                wideDynamicItem, motionCheckItem, autoRecordItem, captureSequenceItem, captureAntiShakingItem,
                rearMirrorItem, headlightAlertItem, formattingAlertItem, phoneSyncDateItem, speedSnapshotItem,
                shakeItem, emerRecItem, timestampItem, noiseReduceItem, gpsPlayVoiceItem};

        // Same order as the level values in updateViews().
        levelItems = new SettingItem[]{quickVideoDurationItem, micSensitivityItem, quickVideoFrameRateItem,
                captureSizeItem, captureResItem, recFileDurationItem, speakerVolumeItem, videoExposureItem,
                recordEncodeItem, gSensorItem, parkingSecurityItem, antiFlickerItem, screenLightItem, screenSaverItem,
                autoPowerOffItem, tvModeItem, parkModeItem, videoOsdItem, gestureSensitivityItem, speedUnitItem,
                devThemeItem, adasItem, voltageItem, workModeItem, formatTypeItem, formatTimeDurationItem,
                captureExposureItem, captureSharpnessItem, captureIsoItem, captureOsdItem, captureWhiteBalanceItem,
                languageItem, timeZoneItem, drivingFatigueItem, motionDetectItem, autoCloseWifiItem, evFrontItem,
                evRearItem, parkWarnItem, hostLedItem, evInteriorItem, tiltDetectionItem};

        // Runs after the maps are built and before initViews reads the same filter's supportedIds.
        CommandFilterFactory.getInstance().getFilter(device).removeExcluded(device);
    }

    /**
     * Lays out the page by walking the filter's supportedIds in order. Each id may add a fixed row, a
     * setting-table row, or both. A group id opens a new container, and rows go into the most
     * recent container.
     */
    public final void initViews() {
        // buildItems must run first, because the loop below reads settingItems and sets each
        // laid-out row's view.
        buildItems();
        titleView = findViewById(R.id.tv_title_ver);// Activity中标题
        fragmentContainer = findViewById(R.id.setting_fragment_container);
        scrollView = findViewById(R.id.setting_scroll_view);
        itemContainerLayout = findViewById(R.id.setting_item_container);
        LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int groupHeight = ScreenUtils.dpToPx(this, 40.0F);
        int paddingLeft = ScreenUtils.dpToPx(this, 12.0F);
        int paddingBottom = ScreenUtils.dpToPx(this, 5.0F);
        Drawable indicatorIcon = ContextCompat.getDrawable(this, R.drawable.common_btn_next);

        Map<Integer, app.detect.SettingItem> supportSettingItemMap = null;
        SettingTable settingTable = DalterexSDK.settingTable;
        // The table is copied so that removing placed entries never changes
        // DalterexSDK.settingTable.items.
        if (settingTable != null && settingTable.items.size() > 0) {
            supportSettingItemMap = new LinkedHashMap<>();
            supportSettingItemMap.putAll(DalterexSDK.settingTable.items);
        }
        Map<Integer, SettingItem> allItems = new LinkedHashMap<>();
        // A working copy. Removing placed ids here leaves settingItems intact for
        // applySettingValue lookups, and a repeated id in supportedIds builds its row only once.
        allItems.putAll(settingItems);
        SettingItem currentGroup = null;
        SettingItem settingItem;
        ConfigTableGroup itemContainer = null;
        ConfigTableView itemView;
        for (Integer id : CommandFilterFactory.getInstance().getFilter(device).supportedIds) {
            settingItem = allItems.remove(id);
            if (settingItem != null) {
                // Table items still unplaced are put into their groups before the Wi-Fi password
                // row is built.
                if (settingItem.itemId == 8001) {
                    addRemainingItems(indicatorIcon, supportSettingItemMap);
                }

                switch (settingItem.kind) {
                    case SettingItem.SETTING_GROUP: {
                        // A group id starts a new container and header. The rows that follow go
                        // into it until the next group id.
                        currentGroup = settingItem;
                        itemContainer = new ConfigTableGroup(this);
                        groupViews.put(currentGroup.itemId, itemContainer);
                        TextView groupText = new TextView(this);
                        groupText.setText(settingItem.title);
                        groupText.setTextColor(getColor(R.color.color_font_normal_hit));
                        groupText.setBackgroundColor(getColor(R.color.color_table_head_bg));
                        groupText.setPadding(paddingLeft, 0, 0, paddingBottom);
                        groupText.setGravity(Gravity.BOTTOM);
                        groupText.setMinimumHeight(groupHeight);
                        ImageLoader.apply(!OemUtils.isAppMode(AppMode.mufuvideo, AppMode.gomotoplus, AppMode.gomoto), groupText);
                        itemContainer.addView(groupText, headerParams);
                        // Makes sure a possibly empty child list exists so updateViews can check
                        // this group.
                        if (groupChildViews.get(settingItem.itemId) == null) {
                            List<ConfigTableView> childItemViewList = new ArrayList<>();
                            groupChildViews.put(settingItem.itemId, childItemViewList);
                        }
                        break;
                    }
                    case SettingItem.SETTING_ITEM: {
                        itemView = new ConfigTableView(this);
                        itemView.setName(settingItem.title);
                        itemView.setHint(settingItem.hint);
                        itemView.setBackgroundResource(R.drawable.table_row_selector_bg_radius0);
                        itemView.setType(settingItem.controlType);
                        // currentGroup is whichever header came last in supportedIds.
                        List<ConfigTableView> childItemViewList = groupChildViews.get(currentGroup.itemId);
                        if (childItemViewList == null) {
                            childItemViewList = new ArrayList<>();
                            groupChildViews.put(currentGroup.itemId, childItemViewList);
                        }
                        childItemViewList.add(itemView);
                        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        switch (settingItem.controlType) {
                            case 0:
                                itemView.setOnClickListener(selectClickListener);
                                itemView.setNextIcon(indicatorIcon);
                                break;
                            case 1:
                                itemView.setOnClickListener(toggleClickListener);
                                break;
                            // Seek bar rows start at 56 dp here; setupSpecialItems later resizes
                            // the speaker and exposure rows to 84 dp.
                            case 4:
                                itemParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        ScreenUtils.dpToPx(this, 56.0F));
                                itemView.setSeekBarLeftIcon(settingItem.seekBarLeftIcon);
                                itemView.setSeekBarRightIcon(settingItem.seekBarRightIcon);
                                break;
                            default:
                                break;
                        }
                        // Setting view here is what makes the named row fields usable by
                        // updateViews.
                        settingItem.view = itemView;
                        itemView.setTag(Integer.valueOf(settingItem.itemId));
                        itemContainer.addView(itemView, itemParams);
                        break;
                    }
                    default:
                        break;
                }
            }

            // Add the setting table item with the same id under the current group.
            if (supportSettingItemMap != null) {
                // A table entry with the same id lands right after the fixed row, in the current
                // group. groupId falls back to the entry's own when the current group id is not
                // positive.
                app.detect.SettingItem supportSettingItem = supportSettingItemMap.remove(id);
                if (supportSettingItem != null && supportSettingItem.isVisible()) {
                    int groupId = currentGroup.itemId;
                    if (groupId <= 0) {
                        groupId = supportSettingItem.groupId;
                    }
                    addSettingItemView(id, supportSettingItem, itemContainer, groupId, indicatorIcon);
                }
            }
        }

        // Add the remaining setting table items.
        addRemainingItems(indicatorIcon, supportSettingItemMap);

        // Containers are attached to the page only now, in header order.
        for (ConfigTableGroup groupItem : groupViews.values()) {
            itemContainerLayout.addView(groupItem, groupParams);
        }

        LinearLayout.LayoutParams bottomViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ScreenUtils.dpToPx(this, 20.0F));
        // A 20 dp spacer goes at the end of the last container built.
        View emptyBottomView = new View(this);
        itemContainer.addView(emptyBottomView, bottomViewParams);
    }

    @Override
    public void onFragmentAttached(BaseFragment fragment) {
        // Attaching a fragment triggers the same back handling as the back key.
        onBackPressed();
    }

    public final void showFragmentNoTag(AbsFragment fragment) {
        showFragment(fragment, null);
    }

    public final void setPageTitle(String title) {
        titleView.setText(title);
    }

    public void handleBackPress() {
        // Not forced, so a shown sub-page may keep the back press.
        exitSettingPage(false);
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    private void setCurrentFragment(AbsFragment fragment) {
        currentFragment = fragment;
    }

    /**
     * Describes one fixed row. kind is SETTING_GROUP or SETTING_ITEM, and controlType picks select
     * (0), switch (1) or seek bar (4). view is filled by initViews only when the id is laid out.
     */
    public static class SettingItem {
        public static final int SETTING_GROUP = 1;
        public static final int SETTING_ITEM = 2;
        public ConfigTableView view;
        public int seekBarLeftIcon;
        public int seekBarRightIcon;
        public int itemId;
        public int kind;
        public int controlType;
        public String title;
        public String hint;

        /**
         * Group headers use this form; controlType stays 0 and hint stays null.
         */
        public SettingItem(int itemId, int kind, String title) {
            this(itemId, kind, title, null);
        }

        public SettingItem(int itemId, int kind, String title, String hint) {
            this.itemId = itemId;
            this.kind = kind;
            this.title = title;
            this.hint = hint;
        }

        public SettingItem(int itemId, int kind, int controlType, String title, String hint) {
            this.itemId = itemId;
            this.kind = kind;
            this.controlType = controlType;
            this.title = title;
            this.hint = hint;
        }

        public SettingItem(int itemId, int kind, int controlType, String title) {
            this(itemId, kind, controlType, title, null);
        }

        /**
         * Seek bar rows take drawable resource ids for the icons at both ends.
         */
        public SettingItem(int itemId, int kind, int controlType, String title, int seekBarLeftIcon, int seekBarRightIcon) {
            this(itemId, kind, controlType, title, null);
            this.seekBarLeftIcon = seekBarLeftIcon;
            this.seekBarRightIcon = seekBarRightIcon;
        }
    }

    /**
     * Enters the device's setting mode and reloads its setting items off the main thread, then
     * repaints the activity. The activity is the job's parameter and comes back through
     * getActivity().
     */
    public static final class SettingLoadTask extends AsyncJob<CameraSettingActivity, Boolean> {
        public boolean recordStopped = false;

        public SettingLoadTask(CameraSettingActivity activity) {
            super(activity);
        }

        @Override
        public Boolean doInBackground(CameraSettingActivity activity) {
            // Recording state is sampled before entering setting mode, so a stop caused by that
            // call can be reported.
            boolean isRecording = activity.device.recordInfo.isStarted;
            activity.cameraService.deviceRouter.intoSettingUi(activity.device, true);
            if (isRecording && !activity.device.recordInfo.isStarted) {
                recordStopped = true;
            }
            // Loads the setting items only after the mode switch, and returns TRUE once both calls
            // are done.
            activity.cameraService.deviceRouter.settingRouter.loadingSettingItems(activity.device);
            return Boolean.TRUE;
        }

        @Override
        public void onPostExecute(Boolean ret) {
            if (ret) {
                if (recordStopped) {
                    // A toast tells the user that entering settings stopped the recording.
                    AppSetup.showToast(R.string.comm_msg_rec_off_success);
                }
                // Repaints both fixed and table rows from the freshly loaded data.
                getActivity().updateViews();
                getActivity().refreshItemViews();
            } else {
                Logger.w(TAG, "query device param failed");
                getActivity().finish();
            }
        }
    }
}
