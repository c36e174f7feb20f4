/*
 * Rebuilds a GeofencingRequest from a Parcel of numbered fields: id 1 is a typed list of zzdh, id
 * 2 an int, and ids 3 and 4 strings. Any other id is skipped, and ensureAtEnd checks the end
 * position from readObjectHeader.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.location.zzdh;
import com.google.android.gms.location.GeofencingRequest;

import java.util.ArrayList;

import parcel.ParcelUtil;

public final class GeofencingRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelUtil.readObjectHeader(parcel);
        // Absent fields keep these defaults: an empty string for id 3, null for id 4 and for the
        // list, and 0 for id 2.
        String stringField3 = "";
        String stringField4 = null;
        int intField2 = 0;
        ArrayList<zzdh> list = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelUtil.readHeader(parcel);
            int fieldId = ParcelUtil.getFieldId(header);
            if (fieldId == 1) {
                list = ParcelUtil.createTypedList(parcel, header, zzdh.CREATOR);
            } else if (fieldId == 2) {
                intField2 = ParcelUtil.readInt(parcel, header);
            } else if (fieldId == 3) {
                stringField3 = ParcelUtil.readString(parcel, header);
            } else if (fieldId != 4) {
                ParcelUtil.skipField(parcel, header);
            } else {
                stringField4 = ParcelUtil.readString(parcel, header);
            }
        }
        ParcelUtil.ensureAtEnd(parcel, end);
        // Arguments are passed in id order, 1 to 4.
        return new GeofencingRequest(list, intField2, stringField3, stringField4);
    }

    @Override
    public final Object[] newArray(int size) {
        return new GeofencingRequest[size];
    }
}
