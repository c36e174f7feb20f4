/*
 * Sends the SD format command, with argument 1, to the device its ConnectCameraTask found, off the
 * main thread, and returns the response code. Back on the main thread it closes the waiting dialog
 * and toasts success for code 0, failure otherwise.
 */
package com.dalterex.app.ui.activity.fragment;

import android.view.View;

import com.dalterex.app.R;

import app.ui.dialog.WaitingDialog;

import async.AsyncJob;

public class SdFormatTask extends AsyncJob<Object, Integer> {
    public final ConnectCameraTask task;

    public final WaitingDialog waitingDialog;

    public SdFormatTask(ConnectCameraTask task, WaitingDialog waitingDialog) {
        this.task = task;
        this.waitingDialog = waitingDialog;
    }

    @Override
    public Integer doInBackground(final Object obj) {
        return task.fragment.cameraService
                .cmdSender.setDeviceSdcardFormat(task.discoveredDevice, 1).code;
    }

    @Override
    public void onPostExecute(Integer respCode) {
        waitingDialog.dismiss();
        // The error text follows the fragment's current device status and changes only when the
        // fragment holds that view.
        if (task.fragment.sdCardErrorText != null) {
            task.fragment.sdCardErrorText.setVisibility(task.fragment.device.status.isSDCanWork() ? View.GONE : View.VISIBLE);
        }
        task.fragment.showShortToast(respCode == 0 ? R.string.storage_msg_dev_sdcard_format_success
                : R.string.storage_msg_dev_sdcard_format_fail);
    }
}
