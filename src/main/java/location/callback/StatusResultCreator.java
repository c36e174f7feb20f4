/*
 * Rebuilds a zzg from a parcel by reading field headers up to the end offset given by the object
 * header: field 1 becomes its Status and every other field is skipped.
 */
package location.callback;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.location.zzg;

import parcel.ParcelUtil;

public final class StatusResultCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelUtil.readObjectHeader(parcel);
        Status status = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelUtil.readHeader(parcel);
            if (ParcelUtil.getFieldId(header) != 1) {
                ParcelUtil.skipField(parcel, header);
            } else {
                status = ParcelUtil.readParcelable(parcel, header, Status.CREATOR);
            }
        }
        // If field 1 is absent, zzg gets a null status.
        ParcelUtil.ensureAtEnd(parcel, end);
        return new zzg(status);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzg[size];
    }
}
