/*
 * Checks for app and device firmware updates and hands any found to AppUpdateInstaller or
 * DevUpdateHandler. The silent path picks devices in this order: the one passed in, else the
 * connected one, else all stored devices by access date. It then queries UpdateService on the
 * calling thread and shows at most one prompt. The interactive path shows a waiting dialog,
 * refreshes the versions on a background job, then shows the app prompt, the device prompt or an
 * "up to date" message.
 */
package app.web;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.ui.dialog.MessagePopup;
import app.ui.dialog.WaitingDialog;
import app.bytes.ThreadUtils;
import app.bytes.Logger;
import async.AsyncJob;

import java.util.ArrayList;
import java.util.List;

public class UpdateHandler {
	public UpdateService updateService;
	public BaseActivity activity;
	public AppUpdateInstaller appInstaller;
	public DevUpdateHandler devHandler;

	public UpdateHandler(BaseActivity activity) {
		this.activity = activity;
		this.updateService = DalterexSDK.getModule(UpdateService.class);
		this.appInstaller = new AppUpdateInstaller(activity);
		this.devHandler = new DevUpdateHandler(activity, updateService);
	}

	public void checkDeviceUpdate(Device connected) {
		// Device checks always take the silent path.
		doCheckUpdate(false, connected);
	}

	/**
	 * The flag is passed on as showWaitingDialog, so true selects the interactive path.
	 */
	public void checkForUpdate(boolean showNoUpdateMsg) {
		doCheckUpdate(showNoUpdateMsg, null);
	}

	public void doCheckUpdate(boolean showWaitingDialog, Device connected) {
		if (!showWaitingDialog) {//静默检查
			List<Device> deviceList;
			if (connected != null) {
				deviceList = new ArrayList<>();
				deviceList.add(connected);
			} else {
				CameraService cameraService = DalterexSDK.getModule(CameraService.class);
				if (cameraService.isCurDevConnected()) {
					deviceList = new ArrayList<>();
					deviceList.add(cameraService.curConnectedDevice);
				} else {
					deviceList = DalterexSDK.getModule(CameraService.class).devDao.getDevicesOrderByAccessDate();
				}
			}
			List<Version> devVersionList = updateService.getNewDevVersion(deviceList);
			Version appVersion = updateService.getNewAppVersion();
			// The app prompt wins unless a device was passed in and it has no firmware update. For
			// example, if a connected device is given and its list is empty, the branch below
			// fails too and only a log line follows.
			if (appVersion != null && (connected == null || !devVersionList.isEmpty())) {
				appInstaller.showUpdatePrompt(appVersion);
			} else if (devVersionList != null && !devVersionList.isEmpty()) {
				Logger.w("UpdateHandler", "devVersionList is not empty,show dialog.");
				devHandler.showDevUpdatePrompt(devVersionList);
			} else {
				Logger.w("UpdateHandler", "devVersionList is empty");
			}
		} else {//显示提示框
			String msg = activity.getString(R.string.update_msg_check_new_version);
			// The waiting dialog goes into the shared slot, so the prompts shown later close it,
			// and it closes by itself after 10 seconds.
			activity.loadingDialog = WaitingDialog.showWaiting(activity, msg, true);
			activity.loadingDialog.showForSeconds(10);
			new AsyncJob() {
				@Override
				public Object doInBackground(Object param) {
					// checkVersion refreshes the data that onPostExecute reads back through
					// getNewAppVersion and getNewDevVersion. The sleep then delays the result by
					// 1.1 seconds.
					updateService.checkVersion(false);
					ThreadUtils.sleep(1100L);
					return null;
				}

				@Override
				public void onPostExecute(Object result) {
					// Nothing is shown if the activity is gone or the shared dialog slot has been
					// cleared.
					if (activity != null && !activity.isDestroyed() && activity.loadingDialog != null) {
						activity.loadingDialog.dismiss();
						Version appVersion = updateService.getNewAppVersion();
						if (appVersion != null) {
							appInstaller.showUpdatePrompt(appVersion);
						} else {
							// Unlike the silent path, this always checks every stored device.
							List<Version> devVersionList = updateService.getNewDevVersion(DalterexSDK.getModule(CameraService.class).devDao.getDevicesOrderByAccessDate());
							if (devVersionList != null && !devVersionList.isEmpty()) {
								Logger.w("UpdateHandler", "2 devVersionList is not empty,show dialog.");
								devHandler.showDevUpdatePrompt(devVersionList);
							} else {
								MessagePopup.showMessage(activity, R.string.update_msg_current_new_version);
							}
						}
					}
				}
			}.execute();
		}
	}
}
