/*
 * Decides whether the app runs as an instant app and caches the answer per application context.
 */
package app.packages;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.util.PlatformVersion;

public class InstantAppChecker {
  @Nullable public static Boolean cachedInstantApp = null;
  public static Context appContext;

  public static synchronized boolean isInstantApp2(@NonNull Context context) {
    Context applicationContext = context.getApplicationContext();

    // A cache hit needs the same application context object as the last call; a different context
    // recomputes the answer and replaces the cache.
    if (appContext != null && cachedInstantApp != null && appContext == applicationContext) {
      return cachedInstantApp;
    }

    cachedInstantApp = null;
    // From Android O the package manager answers; on earlier versions, the presence of the instant
    // apps runtime class decides.
    if (PlatformVersion.isAtLeastO()) {
      cachedInstantApp = applicationContext.getPackageManager().isInstantApp();
    } else {
      try {
        context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
        cachedInstantApp = true;
      } catch (ClassNotFoundException ignored) {
        cachedInstantApp = false;
      }
    }
    appContext = applicationContext;
    return cachedInstantApp;
  }
}
