/*
 * Rebuilds a FavaDiagnosticsEntity from a parcel written as tagged fields. The header read gives
 * the end position of the object, and fields are read until dataPosition reaches it. Field 1 and
 * field 3 are ints and field 2 is a string. Any other id is skipped, so unknown fields do not
 * break parsing. Absent fields stay 0 or null, and ensureAtEnd then checks that reading stopped at
 * that end.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.FavaDiagnosticsEntity;

import parcel.ParcelUtil;

public final class FavaDiagnosticsEntityCreator implements Parcelable.Creator<FavaDiagnosticsEntity> {
    @Override // android.os.Parcelable.Creator
    public final FavaDiagnosticsEntity createFromParcel(Parcel parcel) {
        int validateObjectHeader = ParcelUtil.readObjectHeader(parcel);
        int firstValue = 0;
        String str = null;
        int secondValue = 0;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readFieldHeader = ParcelUtil.readHeader(parcel);
            int fieldId = ParcelUtil.getFieldId(readFieldHeader);
            if (fieldId == 1) {
                firstValue = ParcelUtil.readInt(parcel, readFieldHeader);
            } else if (fieldId == 2) {
                str = ParcelUtil.readString(parcel, readFieldHeader);
            } else if (fieldId != 3) {
                ParcelUtil.skipField(parcel, readFieldHeader);
            } else {
                secondValue = ParcelUtil.readInt(parcel, readFieldHeader);
            }
        }
        ParcelUtil.ensureAtEnd(parcel, validateObjectHeader);
        return new FavaDiagnosticsEntity(firstValue, str, secondValue);
    }

    @Override // android.os.Parcelable.Creator
    public final FavaDiagnosticsEntity[] newArray(int i) {
        // Returns an array of i null slots, as Parcelable.Creator requires.
        return new FavaDiagnosticsEntity[i];
    }
}
