/*
 * Holds one process-wide PackageHelper, created on the first get call and returned to every later
 * caller.
 */
package app.packages;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PackageHelperProvider {

  public static final PackageHelperProvider INSTANCE = new PackageHelperProvider();
  @Nullable
  public PackageHelper helper = null;

  public PackageHelperProvider() {}

  public static @NonNull PackageHelper get(@NonNull Context context) {
    return INSTANCE.getOrCreate(context);
  }

  public final synchronized @NonNull PackageHelper getOrCreate(@NonNull Context context) {
    if (helper == null) {
      final Context applicationContext;

      // Prefers the application context so the shared helper does not hold the first caller's
      // context, and falls back to the given context when that is null. Contexts passed on later
      // calls are ignored.
      if (context.getApplicationContext() != null) {
        applicationContext = context.getApplicationContext();
      } else {
        applicationContext = context;
      }
      helper = new PackageHelper(applicationContext);
    }
    return helper;
  }
}
