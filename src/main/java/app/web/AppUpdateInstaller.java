/*
 * Shows the prompt for a new app version and installs the package. showUpdatePrompt puts a
 * VersionInfoDialog into the activity's shared loadingDialog slot. On confirm, a version with resp
 * 1 opens its download link in an outside viewer. Otherwise, if a local file exists and its MD5
 * matches, the package is installed at once; if not, an UpdateAppDialog opens, and its callback
 * installs the Version it passes back.
 */
package app.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.dialogs.UpdateAppDialog;

import app.ui.dialog.VersionInfoDialog;
import app.util.StringUtils;
import app.bytes.Callback;
import app.bytes.FileHashUtil;
import app.bytes.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppUpdateInstaller {
	public BaseActivity activity;

	public AppUpdateInstaller(BaseActivity activity) {
		this.activity = activity;
	}

	private void showUpdateDialog(Version version) {
		// The callback casts whatever the dialog passes to Version, so the dialog must pass one.
		new UpdateAppDialog(activity, version, new Callback() {
			@Override
			public Object call(Object param) {
				installApk((Version) param);
				return null;
			}
		}).showUpdateDialog();
	}

	private void installApk(Version version) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The activity is started as a new task from this context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File file = new File(version.localPath);
		Uri data;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			data = FileProvider.getUriForFile(activity, "com.dalterex.gomotoplus.provider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			data = Uri.fromFile(file);
		}
		// The APK MIME type routes the intent to the system package installer.
		intent.setDataAndType(data, "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	public void showUpdatePrompt(Version version) {
		List<Version> versionList = new ArrayList<>();
		versionList.add(version);
		// activity.loadingDialog holds one dialog, so an earlier prompt is closed before it is
		// replaced.
		if (activity.loadingDialog != null) activity.loadingDialog.dismiss();
		activity.loadingDialog = new VersionInfoDialog(activity, versionList);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.loadingDialog.dismiss();
				// resp 1 means the update is fetched from downloadPath; an empty path does nothing
				// beyond closing the dialog.
				if (version.resp == 1) {//download link
					if (!StringUtils.isEmpty(version.downloadPath)) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(version.downloadPath);
						intent.setData(content_url);
						activity.startActivity(intent);
					}
				} else if (!StringUtils.isEmpty(version.localPath)) {
					File file = new File(version.localPath);
					boolean isExist = file.exists();
					String actualMd5 = FileHashUtil.md5(file);
					Logger.print("UpdateAppHandler", version.localPath + " isExist:" + isExist + " [" + version.md5 + "], [" + actualMd5 + "]");
					// The hashes are compared ignoring case. A missing or unreadable file gives a
					// null hash and falls back to the download dialog.
					if (isExist && actualMd5 != null && actualMd5.equalsIgnoreCase(version.md5)) {
						installApk(version);
					} else {
						showUpdateDialog(version);
					}
				} else {
					showUpdateDialog(version);
				}
			}
		};
		((VersionInfoDialog) activity.loadingDialog).setConfirmListener(listener);
		((VersionInfoDialog) activity.loadingDialog).setCancelVisible(version.suggest != 10);
		activity.loadingDialog.show();
	}
}
