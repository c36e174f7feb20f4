/*
 * Runs one connect attempt for CameraTabFragment. The UI thread shows a waiting dialog; the
 * background thread waits for Wi-Fi, then discovers and connects a device; the UI thread reports
 * the outcome. The flags are the snapshot taken by connectCamera. A failed discovery offers a help
 * dialog that can re-arm the fragment or start another task. A slow SD card in one app mode offers
 * formatting through SdFormatTask.
 */
package com.dalterex.app.ui.activity.fragment;

import android.content.Intent;
import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.NetworkMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.ui.activity.CameraPreviewActivity;
import com.dalterex.app.ui.widget.dialogs.BottomConnectHelpDialog;
import com.dalterex.app.ui.widget.dialogs.CameraGuideDialog;

import app.bytes.Logger;
import app.bytes.ThreadUtils;
import app.share.DialogFactory;
import app.share.SystemNetworkUtil;
import app.ui.dialog.DefaultDialog;
import app.ui.dialog.WaitingDialog;
import app.util.AppUtils;

import async.AsyncJob;

import remote.RemoteRequest;

public class ConnectCameraTask extends AsyncJob<Object, Device> {
    public final CameraTabFragment fragment;
    public final boolean connectPending;
    public final boolean guidePending;
    public final boolean deviceChanged;
    /**
     * Read again after the run by the help choice and by SdFormatTask.
     */
    public Device discoveredDevice;

    public ConnectCameraTask(CameraTabFragment fragment, boolean connectPending, boolean guidePending, boolean deviceChanged) {
        this.fragment = fragment;
        this.connectPending = connectPending;
        this.guidePending = guidePending;
        this.deviceChanged = deviceChanged;
    }

    @Override
    public void onPreExecute() {
        // Shown only for a missing or offline device: 45 s with no known device, 30 s otherwise.
        if (fragment.device == null || !fragment.device.isConnected()) {
            fragment.connectButton.setText(R.string.comm_btn_connecting);
            String txt = fragment.getContext().getString(R.string.comm_btn_connecting);
            fragment.setLoadingDialog(WaitingDialog
                    .showWaiting(fragment.getContext(), txt, Boolean.TRUE));
            fragment.getLoadingDialog().showForSeconds(
                    fragment.device == null ? 45 : 30);
        }
    }

    @Override
    public Device doInBackground(Object obj) {
        AppUtils.releaseNetwork();
        NetworkMgr netMgr = DalterexSDK.getModule(PhoneService.class).netMgr;
        // Polls every 300 ms: t goes 5000, 4700, ... 200, -100. That is at most 17 sleeps, and t
        // at or below 0 means timeout.
        int t = 5000;
        while (t > 0 && !netMgr.isWifiConnected()) {
            ThreadUtils.sleep(300);
            t -= 300;
        }
        if (t <= 0) {
            Logger.w(fragment.logTag, "check wifi connected time out.");
            return null;
        }
        AppUtils.prepareNetwork();
        long t1 = System.currentTimeMillis();
        ThreadUtils.sleep(300);
        // With connectPending, discovery gets null and targets no particular device; otherwise it
        // targets the fragment's device.
        discoveredDevice = fragment.cameraService.deviceDiscover(connectPending?null:fragment.device);
        // A miss less than 2 s after t1 waits 3 s before the one retry. A miss at 800 ms retries
        // at about 3.8 s; a miss at 2500 ms retries at once.
        if (discoveredDevice == null
                && (System.currentTimeMillis() - t1) < 2000) {
            ThreadUtils.sleep(3 * 1000);
        }
        if (discoveredDevice == null) {
            discoveredDevice = fragment.cameraService.deviceDiscover(connectPending?null:fragment.device);
        }
        if (discoveredDevice != null && !discoveredDevice.isConnected()) {
            DalterexSDK.settingTable = RemoteRequest.getInstance().loadSettingTable(discoveredDevice);
            fragment.cameraService.deviceConnect(discoveredDevice);
        }
        if (fragment.getLoadingDialog() != null) {
            // Keeps the dialog up about 1.1 s from t1: a run that took 400 ms sleeps another 700
            // ms.
            ThreadUtils.sleepQuietly(1100 - (System.currentTimeMillis() - t1));
        }
        return discoveredDevice;
    }

    @Override
    public void onPostExecute(Device device) {
        if (fragment.isDestroyed()) return;
        if (fragment.getLoadingDialog() != null) {
            fragment.getLoadingDialog().dismiss();
        }
        fragment.refreshCameraState();
        // The help arrow is hidden for each result and shown again only when nothing was found.
        fragment.findTabView(R.id.iv_camera_conn_exp_right)
                .setVisibility(View.GONE);
        if (discoveredDevice == null) {
            fragment.findTabView(R.id.iv_camera_conn_exp_right)
                    .setVisibility(View.VISIBLE);
            new BottomConnectHelpDialog(fragment.getHostActivity(), obj -> handleHelpChoice(connectPending, guidePending, deviceChanged, obj)).showForActivity();
        } else if (discoveredDevice.isConnected()) {
            if (DalterexSDK.appMode == AppMode.looking
                    && discoveredDevice.status.isSDSlowNeedFormat()) {
                final DefaultDialog dialog = DialogFactory.createTwoButtonDialog(fragment.getContext(),
                        fragment.getString(R.string.comm_lable_sdcard_slow_need_format),
                        "showConfirmDialog");
                dialog.setFirstButtonText(fragment.getString(R.string.comm_btn_cancel));
                dialog.setSecondButtonText(fragment.getString(R.string.storage_btn_dev_sdcard_format));
                dialog.setSecondButtonListener(v -> startSdFormat(dialog, v));
                dialog.show();
            } else {
                // Sticking makes later refreshes show this device; the SD prompt branch skips it.
                fragment.cameraService.setDeviceStick(discoveredDevice);
                if (guidePending) {
                    fragment.startActivity(new Intent(fragment.getHostActivity(), CameraPreviewActivity.class));
                } else {
                    fragment.showShortToast(R.string.comm_msg_camera_conncet_success);
                    fragment.cameraHelper.checkDeviceUpdate(discoveredDevice);
                }
            }
        } else {
            fragment.showShortToast(R.string.comm_msg_camera_conncet_failed);
        }
    }

    /**
     * Choice 0 re-arms the flags and opens Wi-Fi settings, folding guidePending into deviceChanged
     * so the retry will not open the preview. Choice 1 sets fragment.device to discoveredDevice,
     * which is null on this path, and reconnects at once. Choice 2 needs SystemNetworkUtil
     * support. Other values do nothing.
     */
    private Object handleHelpChoice(boolean connectPending, boolean guidePending, boolean deviceChanged, Object obj) {
        int choice = (Integer)obj;
        if (choice == 0) {
            fragment.connectPending = connectPending;
            fragment.deviceChanged = guidePending || deviceChanged;
            SystemNetworkUtil.openWifiSettings(fragment.getHostActivity());
        } else if (choice == 1) {
            fragment.device = discoveredDevice;
            fragment.deviceChanged = true;
            fragment.connectCamera();
        } else if (choice == 2 && SystemNetworkUtil.isSupported()) {
            CameraGuideDialog dialog = new CameraGuideDialog(fragment.getHostActivity(), new ConnectGuideCallback(this));
            dialog.showForActivity();
        }
        return null;
    }

    private void startSdFormat(final DefaultDialog dialog, View v) {
        dialog.dismiss();
        final WaitingDialog waitingDialog = WaitingDialog.showWaiting(fragment.getContext(),
                fragment.getString(R.string.comm_wait_simple), Boolean.TRUE);
        waitingDialog.showForSeconds(5);
        new SdFormatTask(ConnectCameraTask.this, waitingDialog).execute();
    }
}
