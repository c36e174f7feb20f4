/*
 * Shows the stuck camera on a home tab and drives connecting to it. Taps, event-bus messages and
 * lifecycle callbacks end in refreshCameraState, which rebuilds the logo, name, connection,
 * recording and battery views from the device that cameraService reports as stuck. Connecting is
 * deferred through three flags. A tap or dialog sets a flag and usually opens the system Wi-Fi
 * settings; onResume then sees the flag, and connectCamera hands a snapshot of the flags to
 * ConnectCameraTask, which discovers and connects in the background. The event bus only delivers
 * messages between initData and onDestroy.
 */
package com.dalterex.app.ui.activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.db.DatabaseInitializer;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceCloud;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.CameraPreviewActivity;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;
import com.dalterex.app.ui.widget.dialogs.BottomConnectHelpDialog;
import com.dalterex.app.ui.widget.dialogs.CameraGuideDialog;
import com.dalterex.app.ui.widget.dialogs.CameraListDialog;

import app.bytes.Callback;
import app.util.StringUtils;
import app.core.AppCore;
import app.mode.OemUtils;
import app.share.PermissionUtils;
import app.share.SystemNetworkUtil;
import app.util.AppUtils;
import app.util.GeneralUtils;
import app.web.UpdateHandler;

import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import async.AsyncJob;

import app.ui.dialog.DefaultDialog;

import java.io.File;

import org.greenrobot.eventbus.ThreadMode;

public class CameraTabFragment extends BaseTabFragment implements View.OnClickListener {
    /**
     * Current camera. Each refreshCameraState replaces it with the stuck device, and onResume
     * replaces it with the current Wi-Fi's device when that one is not connected. Null shows the
     * empty layout.
     */
    public Device device;
    public UpdateHandler cameraHelper;

    public TextView cameraNameText;
    public TextView cameraExplainText;
    public TextView connectButton;
    public TextView cameraModelText;
    public ImageView brandLogo;
    public TextView batteryLabel;
    public TextView batteryValue;
    public ImageView batteryIcon;
    public TextView sdCardErrorText;
    public ImageView recordStatusIcon;
    public TextView recordStatusText;
    /**
     * Set when the next connect should discover any camera rather than the current one; the
     * add-camera guide sets it before opening Wi-Fi settings.
     */
    public boolean connectPending = false;
    /**
     * Set when the next connect should target the current device, after the user was sent to Wi-Fi
     * settings or the current Wi-Fi belongs to an unconnected device.
     */
    public boolean deviceChanged = false;
    /**
     * Set when a successful connect should open CameraPreviewActivity instead of showing a success
     * toast.
     */
    public boolean guidePending = false;
    /**
     * Cleared while onConnectClicked handles a tap and restored when it ends, so taps made during
     * the background check are ignored.
     */
    public boolean canOperate = true;
    /**
     * Lets onResume run the app update check once, on the first resume that has no connect
     * pending.
     */
    public boolean firstResume = true;
    public CameraService cameraService;
    public PhoneService phoneService;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.camera_tab_fragment_layout, container, false);
    }

    @Override
    public String getTitleText() {
        return title;
    }

    @Override
    public void loadTabContent() {

    }

    @Override
    public void initData() {
        // Pairs with the unregister in onDestroy; onDeviceMsgReceive gets nothing before this
        // runs.
        EventBus.getDefault().register(this);
        cameraService = DalterexSDK.getModule(CameraService.class);
        phoneService = DalterexSDK.getModule(PhoneService.class);
    }

    @Override
    public void initViews() {
        cameraHelper = new UpdateHandler(activity);
        cameraNameText = (TextView) findView(R.id.tv_camera_name);
        cameraExplainText = (TextView) findView(R.id.tv_camera_explain);
        connectButton = (TextView) findView(R.id.btn_camera_conn);
        brandLogo = (ImageView) findView(R.id.iv_camera_brand_logo);
        cameraModelText = (TextView) findView(R.id.tv_camera_model);
        batteryLabel = (TextView) findView(R.id.tv_camera_battery);
        batteryValue = (TextView) findView(R.id.tv_camera_battery_value);
        batteryIcon = (ImageView) findView(R.id.iv_camera_battery);
        recordStatusIcon = (ImageView) findView(R.id.iv_record_status);
        recordStatusText = (TextView) findView(R.id.tv_record_status);
        findView(R.id.ll_add_guide).setOnClickListener(this);
        findView(R.id.bar_my_camera).setOnClickListener(this);
        findView(R.id.bar_add_camera).setOnClickListener(this);
        findView(R.id.btn_add_camera).setOnClickListener(this);
        findView(R.id.btn_camera_conn).setOnClickListener(this);
        findView(R.id.tv_camera_help).setOnClickListener(this);
        findView(R.id.tv_title_emtpy).setOnClickListener(this);
        findView(R.id.empty_camera_layout).setOnClickListener(this);
    }

    /**
     * Runs only when at least one flag is set. The flags are copied and cleared before the task
     * starts, so a resume during the task does not start a second connect for the same request.
     * The task's help dialog may set them again.
     */
    public final void connectCamera() {
        if (!connectPending && !deviceChanged && !guidePending) {
            return;
        }
        boolean pendingConnect = connectPending;
        boolean pendingDeviceChange = deviceChanged;
        boolean pendingGuide = guidePending;
        connectPending = false;
        deviceChanged = false;
        guidePending = false;
        new ConnectCameraTask(this, pendingConnect, pendingGuide, pendingDeviceChange).execute();
    }

    /**
     * A tap on a connected device opens the preview at once. Otherwise a background job checks
     * whether the device, or the network named by device.ssid, is already connected.
     */
    public final void onConnectClicked() {
        if (device == null || !canOperate) {
            return;
        }
        canOperate = false;
        if (device.isConnected()) {
            AppUtils.prepareNetwork();
            startActivity(new Intent(activity, CameraPreviewActivity.class));
            canOperate = true;
        } else {
            new AsyncJob<Object, Object>() {
                public boolean connected = false;
                @Override
                public Object doInBackground(Object obj) {
                    if (device.isConnected() || cameraService.isDeviceNetworkConnected(device.ssid)) {
                        connected = true;
                    }
                    return null;
                }
                @Override
                public void onPostExecute(Object obj) {
                    // Already on the camera's network, it connects now and guidePending opens the
                    // preview on success. Otherwise it opens Wi-Fi settings and deviceChanged
                    // makes the next onResume connect. Where SystemNetworkUtil is not supported,
                    // neither happens and the tap only re-enables canOperate.
                    if (connected) {
                        guidePending = true;
                        connectCamera();
                    } else {
                        if (SystemNetworkUtil.isSupported()) {
                            deviceChanged = true;
                            SystemNetworkUtil.openWifiSettings(activity);
                        }
                    }
                    canOperate = true;
                }
            }.execute();
        }
    }

    private void showCameraGuide() {
        // Confirming the guide arms an open discovery and sends the user to Wi-Fi settings;
        // onResume starts the connect when they return.
        CameraGuideDialog dialog = new CameraGuideDialog(activity, obj -> {
            connectPending = true;
            SystemNetworkUtil.openWifiSettings(activity);
            return null;
        });
        dialog.showForActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_my_camera:
                new CameraListDialog(activity, cameraService).showDialog();
                break;
            case R.id.btn_add_camera:
            case R.id.bar_add_camera:
                // The guide opens only after the location check passes and location permission is
                // granted.
                if(SystemNetworkUtil.requireLocation(activity, true, false)) {
                    PermissionUtils.requestLocationPermission(activity, () -> showCameraGuide(), null);
                }
                break;
            case R.id.ll_add_guide:
                // Storing false stops refreshCameraState from showing and animating this hint
                // again.
                DatabaseInitializer.put("need_guide_add_camera_tagboolean", Boolean.FALSE);
                v.setVisibility(View.GONE);
                break;
            case R.id.btn_camera_conn:
                if(SystemNetworkUtil.requireLocation(activity, true, false)) {
                    PermissionUtils.requestLocationPermission(activity, () -> onConnectClicked(), null);
                }
                break;
            case R.id.tv_camera_help:
                // Help is offered only for an offline device whose help arrow is visible.
                // ConnectCameraTask shows that arrow after a discovery that found nothing.
                if (device != null && !device.isConnected()
                        && findView(R.id.iv_camera_conn_exp_right).getVisibility() == View.VISIBLE) {
                    Callback dialogChoiceCallback = new Callback() {
                        @Override
                        public Object call(Object o) {
                            deviceChanged = true;
                            SystemNetworkUtil.openWifiSettings(activity);
                            return null;
                        }
                    };
                    new BottomConnectHelpDialog(activity, dialogChoiceCallback).showForActivity();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Returns the same drawable for every model, null included.
     */
    public final int getModelIcon(String model) {
        return R.drawable.home_img_camera;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceMsgReceive(CameraEBusMsg msg) {
        switch (msg.msgId) {
            case 264452:
            case 264453:
            case 264454:
            case 264705:
                refreshCameraState();
                break;

            case 263426:
                showShortToast(R.string.comm_msg_camera_disconnect);
                refreshCameraState();
                break;

            case 264449:
                // Devices whose config lacks record-status support show connected or offline text
                // instead of the recording result.
                recordStatusIcon.setImageDrawable(getResources()
                        .getDrawable(device.recordInfo.isStarted ? R.drawable.home_ic_rec : R.drawable.home_ic_un_rec));
                if (!AppCore.getInstance().configHelper.getDeviceConfig(device)
                        .supportsRecordStatus()) {
                    recordStatusText
                            .setText(device.isConnected() ? R.string.comm_exp_camera_connected : R.string.comm_exp_camera_offline);
                } else {
                    recordStatusText
                            .setText(device.recordInfo.isStarted ? R.string.comm_msg_rec_on_success : R.string.comm_msg_rec_off_success);
                }
                break;

            case 265730:
                // The logo changes only while the fragment lives, when the message's brand and
                // model equal the current device's and the local file exists.
                if (!isDestroyed() && device != null) {
                    DeviceCloud devCloud = (DeviceCloud)msg.param;
                    if (device.brand != null && device.brand.equals(devCloud.brand) && device.model.equals(devCloud.model)) {
                        File local = devCloud.isLocalExist();
                        if (local != null && local.exists()) {
                            brandLogo.setImageURI(Uri.fromFile(local));
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An unconnected device on the phone's current Wi-Fi becomes the current device and is
        // flagged for connecting.
        Device device = cameraService.getDeviceOfCurWiFi();
        if (device != null && !device.isConnected()) {
            this.device = device;
            deviceChanged = true;
        }
        // Any pending flag starts a connect. The update check waits for a later resume with
        // nothing pending.
        if (connectPending || deviceChanged || guidePending) {
            connectCamera();
        } else {
            // only the first resume checks for an app update
            if (firstResume) {
                firstResume = false;
                cameraHelper.checkForUpdate(false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshCameraState();
    }

    /**
     * Does nothing before initData has run. With no stuck device only the empty layout is
     * shown.
     */
    public final void refreshCameraState() {
        if (cameraService == null) {
            return;
        }
        // The stuck device replaces any device that onResume or a connect task set.
        device = cameraService.getStickDevice();
        if (device == null) {
            findView(R.id.tv_title_emtpy).setVisibility(View.VISIBLE);
            findView(R.id.empty_camera_layout).setVisibility(View.VISIBLE);
            return;
        }else {
            findView(R.id.tv_title_emtpy).setVisibility(View.GONE);
            findView(R.id.empty_camera_layout).setVisibility(View.GONE);
        }

        // The logo comes from the cloud record found by device uuid, or else by model when the
        // model is non-empty. A record with a local file shows that file; everything else falls
        // back to getModelIcon.
        DeviceCloud devCloud = cameraService.devCloudDao.getByDeviceCloudUuid(device.devUuid);
        if (devCloud == null && !StringUtils.isEmpty(device.model)) {
            devCloud = cameraService.devCloudDao
                    .getByDeviceCloudModel(device.model);
        }
        int defaultIcon = getModelIcon(device.model);
        if (devCloud != null) {
            File local = devCloud.isLocalExist();
            if (local != null) {
                brandLogo.setImageURI(Uri.fromFile(local));
            } else {
                brandLogo.setImageResource(defaultIcon);
            }
        } else {
            brandLogo.setImageResource(defaultIcon);
        }
        // While the flag is unset or true, the hint bobs vertically: CycleInterpolator(6) over
        // 6000 ms gives six cycles, one per second. After 6 s a simulated click stores false and
        // hides the hint. Every refresh before then posts one more such click.
        if (DatabaseInitializer.get("need_guide_add_camera_tagboolean", Boolean.TRUE).booleanValue()) {
            final TranslateAnimation animation = new TranslateAnimation(0, 0, -5, 5);
            animation.setInterpolator(new CycleInterpolator(6));
            animation.setDuration(6000);
            findView(R.id.ll_add_guide).setAnimation(animation);
            findView(R.id.ll_add_guide).setVisibility(View.VISIBLE);
            activity.postDelayed2(new Runnable() {
                @Override
                public void run() {
                    onClick(findView(R.id.ll_add_guide));
                }
            }, 6000);
        }
        // The model is shown only when it has at most 10 characters. "X100" is shown; an
        // 11-character model leaves the field empty.
        cameraModelText.setText(device.model!=null && device.model.length()<=10?device.model:"");
        if (StringUtils.isEmpty(device.deviceName)) {
            cameraNameText.setText(R.string.app_name);
        } else {
            cameraNameText.setText(GeneralUtils.truncateMiddle(device.deviceName, 22));
        }
        // These app modes hide the model and override the logo chosen above. Integer.MIN_VALUE in
        // Glide's override asks for the image's original size.
        if (OemUtils.isAppMode(AppMode.hpmizhi, AppMode.mufuvideo, AppMode.gomoto)) {
            cameraModelText.setVisibility(View.GONE);
            brandLogo.setImageResource(R.drawable.home_img_camera);
        }else if (DalterexSDK.appMode == AppMode.gomotoplus) {
            cameraModelText.setVisibility(View.GONE);
            Glide.with(activity).load(R.drawable.home_img_camera_go_motu).override(Integer.MIN_VALUE, Integer.MIN_VALUE).into(brandLogo);
        }
        // Offline devices show the connect row and hide the recording and battery rows; connected
        // devices show the recording row.
        findView(R.id.ll_conn_info_layout).setVisibility(device.isConnected() ? View.GONE : View.VISIBLE);
        findView(R.id.ll_rec_info_layout).setVisibility(device.isConnected() ? View.VISIBLE : View.GONE);
        if (!device.isConnected()) {
            connectButton.setText(R.string.comm_btn_conn_camera);
            cameraExplainText.setText(R.string.comm_exp_camera_offline);
            cameraExplainText.setTextColor(getResources().getColor(R.color.color_A0A6B0));
            findView(R.id.iv_camera_conn_exp_left)
                    .setBackgroundResource(R.drawable.round_camera_offline_gray);

            findView(R.id.tv_sdcard_error).setVisibility(View.GONE);
            findView(R.id.ll_battery_layout).setVisibility(View.GONE);
        } else {
            connectButton.setText(R.string.comm_btn_into_camera);
            // A negative battery status hides the row, although updateBatteryUi still fills it.
            findView(R.id.ll_battery_layout).setVisibility(device.status.getBatteryStatus() >= 0 ? View.VISIBLE : View.GONE);
            recordStatusIcon.setImageDrawable(getResources()
                    .getDrawable(device.recordInfo.isStarted ? R.drawable.home_ic_rec : R.drawable.home_ic_un_rec));
            if (!AppCore.getInstance().configHelper.getDeviceConfig(device)
                    .supportsRecordStatus()) {
                recordStatusText
                        .setText(device.isConnected() ? R.string.comm_exp_camera_connected : R.string.comm_exp_camera_offline);
            } else {
                recordStatusText
                        .setText(device.recordInfo.isStarted ? R.string.comm_msg_rec_on_success : R.string.comm_msg_rec_off_success);
            }
            updateBatteryUi();
        }
    }

    /**
     * The percentage changes only when batteryCapactiy is above 0, so 0 or less keeps the old
     * text. Each status code picks an icon. Code 5 also switches the label to charging and hides
     * the percentage. Unlisted codes keep the previous icon.
     */
    public final void updateBatteryUi() {
        batteryLabel.setText(R.string.setting_table_name_battery);
        batteryValue.setVisibility(View.VISIBLE);
        if (device.status.batteryCapactiy > 0) {
            batteryValue.setText(device.status.batteryCapactiy + "%");
        }
        switch (device.status.getBatteryStatus()) {
            case 0:
                batteryIcon.setImageResource(R.drawable.battery_full_gray);
                break;
            case 1:
                batteryIcon.setImageResource(R.drawable.battery_med_gray);
                break;
            case 2:
                batteryIcon.setImageResource(R.drawable.battery_low_gray);
                break;
            case 3:
                batteryIcon.setImageResource(R.drawable.battery_empty_gray);
                break;
            case 4:
                batteryIcon.setImageResource(R.drawable.battery_exhausted_red);
                break;
            case 5:
                batteryIcon.setImageResource(R.drawable.battery_charge_green);
                batteryLabel.setText(R.string.setting_table_name_battery_charging);
                batteryValue.setVisibility(View.GONE);
                break;
            case 8:
                batteryIcon.setImageResource(R.drawable.battery_high_gray);
                break;
        }
    }

    // Accessors for the protected base members used by the connect tasks of this package
    public BaseActivity getHostActivity() {
        return activity;
    }

    public View findTabView(int id) {
        return findView(id);
    }

    /**
     * Shared with ConnectCameraTask, which sets it in onPreExecute, checks it in doInBackground to
     * pad the wait, and dismisses it in onPostExecute.
     */
    public DefaultDialog getLoadingDialog() {
        return loadingDialog;
    }

    public void setLoadingDialog(DefaultDialog dialog) {
        loadingDialog = dialog;
    }
}
