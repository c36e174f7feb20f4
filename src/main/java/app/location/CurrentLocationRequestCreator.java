/*
 * Rebuilds a CurrentLocationRequest from a Parcel of numbered fields. After readObjectHeader gives
 * the end position, each pass reads a header and stores ids 1 to 9 into locals, skipping any other
 * id. ensureAtEnd checks the final position, and the locals then go to the constructor.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.WorkSource;

import com.google.android.gms.internal.location.zzd;
import com.google.android.gms.location.CurrentLocationRequest;

import parcel.ParcelUtil;

public final class CurrentLocationRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelUtil.readObjectHeader(parcel);
        // Fields absent from the parcel keep these defaults: Long.MAX_VALUE for ids 1 and 4, 102
        // for id 3, 0 for ids 2 and 7, false for id 5, a new empty WorkSource for id 6 and null
        // for ids 8 and 9.
        long longField1 = Long.MAX_VALUE;
        WorkSource workSource = new WorkSource();
        zzd internalField9 = null;
        int intField2 = 0;
        int intField3 = 102;
        String stringField8 = null;
        boolean flagField5 = false;
        long longField4 = Long.MAX_VALUE;
        int intField7 = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelUtil.readHeader(parcel);
            switch (ParcelUtil.getFieldId(header)) {
                case 1:
                    longField1 = ParcelUtil.readLong(parcel, header);
                    break;
                case 2:
                    intField2 = ParcelUtil.readInt(parcel, header);
                    break;
                case 3:
                    intField3 = ParcelUtil.readInt(parcel, header);
                    break;
                case 4:
                    longField4 = ParcelUtil.readLong(parcel, header);
                    break;
                case 5:
                    flagField5 = ParcelUtil.readBoolean(parcel, header);
                    break;
                case 6:
                    workSource = (WorkSource) ParcelUtil.readParcelable(parcel, header, WorkSource.CREATOR);
                    break;
                case 7:
                    intField7 = ParcelUtil.readInt(parcel, header);
                    break;
                case 8:
                    stringField8 = ParcelUtil.readString(parcel, header);
                    break;
                case 9:
                    internalField9 = (zzd) ParcelUtil.readParcelable(parcel, header, zzd.CREATOR);
                    break;
                default:
                    // Other ids are skipped so the loop can go on to read the fields that follow
                    // them.
                    ParcelUtil.skipField(parcel, header);
                    break;
            }
        }
        ParcelUtil.ensureAtEnd(parcel, end);
        // Constructor order is not id order: ids 1, 2, 3, 4, 5, 7, 8, then 6 and 9.
        return new CurrentLocationRequest(longField1, intField2, intField3, longField4, flagField5, intField7, stringField8, workSource, internalField9);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CurrentLocationRequest[size];
    }
}
