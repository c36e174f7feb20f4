package navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalterex.app.core.libs.maps.modle.VLatlng;

import java.util.Locale;

import app.bytes.Logger;

/**
 * Hands a position to the phone's map or navigation app (a geo: link, WGS-84 as the link
 * defines it). Without a position the map app opens on the phone's own position.
 */
public class NavigationLauncher {
    private static final String TAG = "NavigationLauncher";

    public static void navigate(Context context, VLatlng target) {
        String uri;
        if (target == null) {
            uri = "geo:0,0";
        } else {
            uri = String.format(Locale.US, "geo:%.6f,%.6f?q=%.6f,%.6f", target.lat, target.lng, target.lat, target.lng);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, "no map app for " + uri);
        }
    }
}
