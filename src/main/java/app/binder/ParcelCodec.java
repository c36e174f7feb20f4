package app.binder;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.base.zac;

/**
 * Reads and writes binder call arguments the way Play services' interfaces lay them out; Play
 * services' base codec does the work.
 */
public final class ParcelCodec {

    private ParcelCodec() {
    }

    /** An int flag (0 for null) followed by the object. */
    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T createParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        return (T) zac.zaa(parcel, creator);
    }

    /** Throws BadParcelableException when data is left unread. */
    public static void checkNoRemainingData(Parcel parcel) {
        zac.zab(parcel);
    }

    public static void writeParcelable(Parcel parcel, Parcelable value) {
        zac.zad(parcel, value);
    }

    public static void writeInterface(Parcel parcel, IInterface value) {
        zac.zae(parcel, value);
    }
}
