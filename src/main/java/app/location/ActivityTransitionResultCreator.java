/*
 * Rebuilds an ActivityTransitionResult from a Parcel written as a header-prefixed record of
 * numbered fields. readObjectHeader gives the end position, and each loop pass reads one field
 * header and dispatches on its id: 1 is the ActivityTransitionEvent list and 2 is a Bundle.
 * ensureAtEnd then checks that reading stopped at that end.
 */
package app.location;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;

import java.util.ArrayList;

import parcel.ParcelUtil;

public final class ActivityTransitionResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelUtil.readObjectHeader(parcel);
        ArrayList<ActivityTransitionEvent> list = null;
        Bundle bundle = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelUtil.readHeader(parcel);
            int fieldId = ParcelUtil.getFieldId(header);
            if (fieldId == 1) {
                list = ParcelUtil.createTypedList(parcel, header, ActivityTransitionEvent.CREATOR);
            } else if (fieldId != 2) {
                ParcelUtil.skipField(parcel, header);
            } else {
                bundle = ParcelUtil.createBundle(parcel, header);
            }
        }
        ParcelUtil.ensureAtEnd(parcel, end);
        return new ActivityTransitionResult(list, bundle);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ActivityTransitionResult[size];
    }
}
