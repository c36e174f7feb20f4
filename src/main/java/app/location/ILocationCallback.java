package app.location;

import android.os.IInterface;

/** com.google.android.gms.location.ILocationCallback */
public interface ILocationCallback extends IInterface {
}
