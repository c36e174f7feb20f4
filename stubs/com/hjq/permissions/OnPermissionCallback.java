// A replacement for XXPermissions' OnPermissionCallback (not served), written from its callers.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** Called with the permissions that are granted; allGranted tells whether every one asked for is. */
    void onGranted(List<String> permissions, boolean allGranted);

    /** Called with the permissions still denied; doNotAskAgain is true when one of them can no longer be asked. */
    void onDenied(List<String> permissions, boolean doNotAskAgain);
}
