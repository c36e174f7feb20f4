package location.callback;

import android.os.IInterface;

/** com.google.android.gms.location.internal.IFusedLocationProviderCallback */
public interface FusedLocationCallback extends IInterface {
}
