package offlinemap;

import android.content.Context;
import android.content.Intent;

import com.dalterex.app.core.libs.maps.modle.VLatlng;
import com.dalterex.app.ui.activity.OfflineGoogleMapActivity;

/**
 * Opens the Google map page (OfflineGoogleMapActivity), centred on the given position, or on the
 * phone's position when none is given.
 */
public class OfflineMapLauncher {
    public static void open(Context context, VLatlng location) {
        Intent intent = new Intent(context, OfflineGoogleMapActivity.class);
        if (location != null) {
            intent.putExtra("MAP_LATLNG", location);
        }
        context.startActivity(intent);
    }
}
