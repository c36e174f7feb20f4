/*
 * Runs the firmware update flow for connected devices. showDevUpdatePrompt lists the versions in
 * the activity's shared loadingDialog, and confirming it opens a download dialog. When that dialog
 * calls back with a Version, the install dialog opens only if a device is connected at that moment
 * and the version's model equals one of three model strings derived from that device.
 */
package app.web;

import android.view.View;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.dialogs.UpdateDevDownloadDialog;
import com.dalterex.app.ui.widget.dialogs.UpdateDevInstallDialog;

import app.ui.dialog.VersionInfoDialog;
import app.bytes.Callback;

import java.util.List;

public class DevUpdateHandler {
	public BaseActivity activity;
	public UpdateService updateService;

	public DevUpdateHandler(BaseActivity activity, UpdateService updateService) {
		this.activity = activity;
		this.updateService = updateService;
	}

	private void showDevDownloadDialog(List<Version> versions) {
		new UpdateDevDownloadDialog(activity, updateService, versions, new Callback() {
			@Override
			public Object call(Object param) {
				// The device is read when the callback fires, not when the dialog opened, so a
				// device that has disconnected in between means nothing further happens.
				Device connected = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
				if (param != null && connected != null) {
					Version version = (Version) param;
					String devModel = UpdateService.makeUpdateDeviceUmodel(connected);
					String edogModel = UpdateService.makeUpdateEdogUmodel(connected);
					String radarModel = UpdateService.makeUpdateRadarUmodel(connected);
					// A version whose model matches none of the three strings is ignored silently.
					if (version.getModel().equals(devModel) || version.getModel().equals(edogModel) || version.getModel().equals(radarModel)) {
						showDevInstallDialog(connected, version);
					}
				}
				return null;
			}
		}).showDialog();
	}

	private void showDevInstallDialog(Device activeDev, Version version) {
		new UpdateDevInstallDialog(activity, updateService, activeDev, version, new Callback() {
			@Override
			public Object call(Object param) {
				// The install dialog's callback does nothing.
				return null;
			}
		}).showDialog();
	}


	public void showDevUpdatePrompt(List<Version> versions) {
		// Any dialog already in the shared slot is closed before it is replaced.
		if (activity.loadingDialog != null) activity.loadingDialog.dismiss();
		activity.loadingDialog = new VersionInfoDialog(activity, versions);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.loadingDialog.dismiss();
				showDevDownloadDialog(versions);
			}
		};
		((VersionInfoDialog) activity.loadingDialog).setConfirmListener(listener);
		activity.loadingDialog.show();
	}
}
