/*
 * Thin wrapper over a stored Context's PackageManager and AppOpsManager. It looks up application
 * info, labels and package info, and checks that a package belongs to a uid. The lookups throw
 * NameNotFoundException for unknown packages.
 */
package app.packages;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.android.gms.common.util.PlatformVersion;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

public class PackageHelper {

  @NonNull
  public final Context context;

  public PackageHelper(@NonNull Context context) {
    this.context = context;
  }

  @ResultIgnorabilityUnspecified
  @NonNull
  public ApplicationInfo getApplicationInfo2(@NonNull String pkgName, int flags)
      throws PackageManager.NameNotFoundException {
    return context.getPackageManager().getApplicationInfo(pkgName, flags);
  }

  @NonNull
  public CharSequence getAppLabel(@NonNull String pkgName) throws PackageManager.NameNotFoundException {
    // Looks up the application info with flags 0 before asking for its label.
    return context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(pkgName, 0));
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  public final boolean isPackageOfUid(int uid, @NonNull String pkgName) {
    // From KitKat, AppOpsManager.checkPackage throws SecurityException on a mismatch, which
    // becomes false; a missing AppOpsManager raises NullPointerException instead.
    if (PlatformVersion.isAtLeastKitKat()) {
      try {
        AppOpsManager appOPs =
            (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOPs != null) {
          appOPs.checkPackage(uid, pkgName);
          return true;
        } else {
          throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
        }
      } catch (SecurityException e) {
        return false;
      }
    } else {
      // Before KitKat, scans the packages sharing the uid for an exact name match; a null name or
      // a null list gives false.
      String[] packagesOfUid = context.getPackageManager().getPackagesForUid(uid);
      if (pkgName != null && packagesOfUid != null) {
        for (int i = 0; i < packagesOfUid.length; i++) {
          if (pkgName.equals(packagesOfUid[i])) {
            return true;
          }
        }
      }
      return false;
    }
  }

  @ResultIgnorabilityUnspecified
  @NonNull
  public PackageInfo getPackageInfo2(@NonNull String pkgName, int flags)
      throws PackageManager.NameNotFoundException {
    return context.getPackageManager().getPackageInfo(pkgName, flags);
  }

}
