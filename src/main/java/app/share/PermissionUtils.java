/*
 * Requests runtime permissions in named groups through XXPermissions and turns its callback into
 * optional granted, denied and completion actions. A group pairs a string resource with its
 * permission list, and that resource names the feature in the go-to-settings prompt. When a denial
 * is permanent and the caller asked for it, a two-button dialog from DialogFactory offers to open
 * the system permission page. A storage grant also re-initialises StorageMgr's global path before
 * the caller's action runs.
 */
package app.share;

import android.Manifest;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.util.Arrays;
import java.util.List;

import app.bytes.Logger;
import app.ui.dialog.DefaultDialog;

import callback.Action;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

public class PermissionUtils {

    /**
     * Bundles the permissions asked for together with the string resource that names them. A
     * textResId of 0 or less means no name, and the prompt then formats an empty string.
     */
    public static class PermissionGroup {
        public int textResId;
        public List<String> permissions;

        public PermissionGroup(int textResId, List<String> permissions) {
            this.textResId = textResId;
            this.permissions = permissions;
        }
    }

    /**
     * Puts the per-media read permissions and the write-storage permission in one group, so all
     * three are requested in a single call.
     */
    public static PermissionGroup Storage = new PermissionGroup(R.string.menu_sd_list,
        Arrays.asList(new String[]{Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE}));

    /**
     * A textResId of 0 means the settings prompt for this group names nothing.
     */
    public static PermissionGroup Location = new PermissionGroup(0, Arrays.asList(
        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}));

    /**
     * The global path is rebuilt before onGranted runs, so the caller's action already sees the
     * re-initialised path.
     */
    public static void onStoragePermissionGranted(Context context, Action onGranted) {
        Logger.w("PermissionUtils", "gain storage permission, update global path");
        StorageMgr.reInitGlobalPath(context);
        if (null != onGranted) {
            onGranted.invoke();
        }
    }

    public static void dismissAndOpenSettings(DefaultDialog dialog,
                                              Context context,
                                              List<String> permissions,
                                              View v) {
        dialog.dismiss();
        XXPermissions.startPermissionActivity(context, permissions);
    }

    /**
     * onGranted fires only when allGranted is true, and a partial grant goes to onDenied instead.
     * onComplete is invoked only from the denial callback, before any settings prompt, so a full
     * grant never runs it. The group name is resolved up front because the denial callback needs
     * it later.
     */
    public static void requestPermissionGroup(Context context,
                                              PermissionGroup permissionGroup,
                                              boolean showOpenSettingsIfAnyDeny,
                                              Action onGranted,
                                              Action onDenied,
                                              Action onComplete) {
        String appName = permissionGroup.textResId <= 0 ? "" : context.getString(permissionGroup.textResId);
        XXPermissions.with(context).permission(permissionGroup.permissions)
            .request(new OnPermissionCallback() {
                @Override
                public void onGranted(@NonNull List<String> grantedList, boolean allGranted) {
                    if (allGranted) {
                        if (null != onGranted) {
                            onGranted.invoke();
                        }
                    } else {
                        if (null != onDenied) {
                            onDenied.invoke();
                        }
                    }
                }

                @Override
                public void onDenied(@NonNull List<String> deniedList, boolean doNotAskAgain) {
                    if (null != onComplete) {
                        onComplete.invoke();
                    }
                    // The prompt appears only when the library reports the denial as permanent and
                    // the caller set showOpenSettingsIfAnyDeny.
                    if (doNotAskAgain && showOpenSettingsIfAnyDeny) {
                        showSettingsDialog(context, appName, deniedList);
                    }
                }
            });
    }

    /**
     * Substitutes appName into the denial message with String.format. Only the confirm button gets
     * a listener here: it dismisses the dialog and opens the settings page for exactly the denied
     * permissions.
     */
    public static void showSettingsDialog(Context context, String appName, List<String> permissions) {
        DefaultDialog dialog = DialogFactory.createTwoButtonDialog(context,
            String.format(context.getString(R.string.tips_denied_permission_go_to_setting), appName),
            "request_permission_dlg");
        dialog.setFirstButtonText(context.getString(R.string.comm_btn_cancel));
        dialog.setSecondButtonText(context.getString(R.string.comm_btn_confirm));
        dialog.setSecondButtonListener(v -> dismissAndOpenSettings(dialog, context, permissions, v));
        dialog.show();
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return XXPermissions.isGranted(context, permissions);
    }

    /**
     * No onDenied action is passed, so a partial grant runs no caller code from the granted
     * callback. The settings prompt is enabled.
     */
    public static void requestLocationPermission(Context ctx, Action onGranted, Action acitionAfterRequest) {
        requestPermissionGroup(ctx, Location, true, onGranted, null, acitionAfterRequest);
    }

    public static void requestStoragePermission(Context ctx, Action onGranted, Action acitionAfterRequest) {
        // Wraps onGranted so that StorageMgr's path is re-initialised first.
        requestPermissionGroup(ctx, Storage, true, () -> onStoragePermissionGranted(ctx, onGranted), null, acitionAfterRequest);
    }
}
