/*
 * Rebuilds a DetectedActivity from a Parcel of numbered fields: ids 1 and 2 are ints read into
 * locals and any other id is skipped. ensureAtEnd checks that reading ended at the position from
 * readObjectHeader.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.DetectedActivity;

import parcel.ParcelUtil;

public final class DetectedActivityCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelUtil.readObjectHeader(parcel);
        int intField1 = 0;
        int intField2 = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelUtil.readHeader(parcel);
            int fieldId = ParcelUtil.getFieldId(header);
            if (fieldId == 1) {
                intField1 = ParcelUtil.readInt(parcel, header);
            } else if (fieldId != 2) {
                ParcelUtil.skipField(parcel, header);
            } else {
                intField2 = ParcelUtil.readInt(parcel, header);
            }
        }
        ParcelUtil.ensureAtEnd(parcel, end);
        // Both values default to 0 when absent and are passed in id order, 1 then 2.
        return new DetectedActivity(intField1, intField2);
    }

    @Override
    public final Object[] newArray(int size) {
        return new DetectedActivity[size];
    }
}
