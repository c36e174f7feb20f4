// Host side, not the app: the phone's wall clock for android.text.format.Time.
package host;

import android.text.format.Time;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTime;

/**
 * Time.setToNow as a phone runs it: the wall clock's time. Robolectric answers the framework's
 * System.currentTimeMillis with its own clock, which starts at 1970, so the time a Time set to now
 * gave (GoPlusDevApiSender.setDeviceDatetime sends it to the camera) was a 1970 date.
 */
@Implements(Time.class)
public class HostTime extends ShadowTime {

    @RealObject
    private Time realTime;

    @Implementation
    protected void setToNow() {
        realTime.set(System.currentTimeMillis());
    }
}
