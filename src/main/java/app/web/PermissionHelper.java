/*
 * Asks for storage and location permissions through a custom dialog before the platform prompt.
 * initPermissions rebuilds the pending groups and leaves out any group whose last denial was under
 * 48 hours ago. requestPermissions2 drops groups already held and then shows or refreshes the
 * dialog; if none are left, it runs a silent update check. The dialog's callback requests every
 * pending permission with code 1024. onRequestResult removes the granted groups, records a denial
 * time for whatever is left, and closes the dialog.
 */
package app.web;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.db.DatabaseInitializer;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.dialogs.PermissionRequestDialog;

import app.bytes.Callback;
import app.bytes.Logger;
import app.share.PermissionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PermissionHelper {
	public static final String logTag = "b";
	public final BaseActivity activity;
	public PermissionRequestDialog dialog;
	/**
	 * Makes requestOnce work only once for each helper instance.
	 */
	public boolean requested = false;
	/**
	 * Shared by the dialog callback, requestPermissions2 and onRequestResult, which read and
	 * change it on the caller's thread.
	 */
	public final List<PermissionRequestDialog.PermissionItem> pendingRequests = new ArrayList<>();
	public final UpdateHandler updateHandler;
	public final Callback dialogCallback = new Callback() {
		@Override
		public Object call(Object param) {
			List<String> permissions = new ArrayList<>();
			for (PermissionRequestDialog.PermissionItem permission : pendingRequests) {
				permissions.addAll(Arrays.asList(permission.permissions));
			}
			// The code 1024 must match the check in onRequestResult, or the results are ignored.
			activity.requestPermissions(permissions.toArray(new String[0]), 1024);
			return null;
		}
	};

	public PermissionHelper(BaseActivity activity) {
		this.activity = activity;
		this.updateHandler = new UpdateHandler(activity);
		initPermissions();
	}

	public void requestPermissions2(boolean checkUpdate) {
		// The list is rebuilt on every call, so a group comes back once its 48-hour pause has
		// passed.
		initPermissions();

		for (Iterator<PermissionRequestDialog.PermissionItem> it = pendingRequests.iterator(); it.hasNext(); ) {
			PermissionRequestDialog.PermissionItem item = it.next();
			if (PermissionUtils.hasPermissions(activity, item.permissions)) {
				it.remove();
			}
		}

		if (pendingRequests.size() > 0) {
			// A dialog that is already open is reused, and only its items change.
			if (dialog == null) {
				dialog = new PermissionRequestDialog(activity, dialogCallback);
				dialog.showDialog(activity);
			}
			dialog.setItems(pendingRequests);
		} else if (checkUpdate) {
			updateHandler.checkForUpdate(false);
		}
	}

	public void requestOnce() {
		if (requested) return;
		requested = true;
		requestPermissions2(true);
	}

	public void onRequestResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != 1024 || permissions == null || permissions.length == 0) {
			return;
		}
		for (int i = 0; i < grantResults.length; i++) {
			String permission = permissions[i];
			// Each granted entry removes at most one group: the first one whose permissions are
			// now all held.
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				//granted: drop the first pending item that is now fully granted
				for (Iterator<PermissionRequestDialog.PermissionItem> it = pendingRequests.iterator(); it.hasNext(); ) {
					PermissionRequestDialog.PermissionItem item = it.next();
					if(PermissionUtils.hasPermissions(activity, item.permissions)) {
						it.remove();
						// The global storage path is set up again only for the legacy storage
						// permission, not for the Android 13 media permissions.
						if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)){
							Logger.w(logTag, "gain storage permission, update global path");
							StorageMgr.reInitGlobalPath(activity);
						}
						break;
					}
				}
			}
		}
		// Any group still pending counts as denied, and stamping the current time hides it from
		// initPermissions for 48 hours.
		for (PermissionRequestDialog.PermissionItem permissionItem : pendingRequests) {
			List<String> permissions2 = Arrays.asList(permissionItem.permissions);
			if(permissions2.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					|| permissions2.contains(Manifest.permission.READ_MEDIA_IMAGES)){
				DatabaseInitializer.putLong("permission_deny_storage_taglong", System.currentTimeMillis());
			} else if (permissions2.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
				DatabaseInitializer.putLong("permission_deny_location_taglong", System.currentTimeMillis());
			}
		}
		if(dialog != null){
			// Setting the field to null makes the next requestPermissions2 call build a new
			// dialog.
			dialog.dismissAllowingStateLoss();
			dialog = null;
		}
	}

	private void initPermissions(){
		pendingRequests.clear();
		long storageRequest = DatabaseInitializer.getLong("permission_deny_storage_taglong", 0L);
		// 48 × 60 × 60 × 1000 = 172,800,000 ms. With the default of 0, the group is always
		// included.
		if(System.currentTimeMillis() - storageRequest > 48 * 60 * 60 * 1000){
			String[] permissions;
			// Android 13 (TIRAMISU) replaced broad storage access with separate permissions for
			// images and video.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
				permissions = new String[]{
						Manifest.permission.READ_MEDIA_IMAGES,
						Manifest.permission.READ_MEDIA_VIDEO
				};
			} else {
				permissions = new String[]{
						Manifest.permission.WRITE_EXTERNAL_STORAGE
				};
			}
			pendingRequests.add(new PermissionRequestDialog.PermissionItem(R.string.permission_lable_storage, R.drawable.permission_icon_album,
					permissions));
		}
		long locationRequest = DatabaseInitializer.getLong("permission_deny_location_taglong", 0L);
		if(System.currentTimeMillis() - locationRequest > 48 * 60 * 60 * 1000){
			pendingRequests.add(new PermissionRequestDialog.PermissionItem(R.string.permission_lable_location, R.drawable.permission_icon_location,
					Manifest.permission.ACCESS_FINE_LOCATION));
		}
	}
}
