package app.location;

import android.os.IInterface;

/** com.google.android.gms.location.ILocationListener */
public interface ILocationListener extends IInterface {
}
