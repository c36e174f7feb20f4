/*
 * Rebuilds a WakeLockEvent from a Parcel holding a field-tagged object read through ParcelUtil. It
 * first reads the object's end position, then loops over field headers and dispatches on each
 * field id to read the matching typed value into a local. Fields absent from the parcel keep their
 * zero, false or null starting values, while ids 3, 7 and 9 and any unlisted id go to skipField.
 * After the loop it calls ensureAtEnd with the end position and passes every collected value to
 * the constructor.
 */
package wakelock;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.stats.WakeLockEvent;

import java.util.ArrayList;

import parcel.ParcelUtil;

public final class WakeLockEventCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int deviceState = 0;
        // end is an absolute parcel position, and the loop below reads fields only while
        // dataPosition is before it.
        int end = ParcelUtil.readObjectHeader(parcel);
        int versionCode = 0;
        long timeMillis = 0;
        int wakeLockType = 0;
        int eventType = 0;
        boolean acquiredWithTimeout = false;
        String wakeLockName = null;
        ArrayList<String> callingPackages = null;
        String secondaryWakeLockName = null;
        String eventKey = null;
        String hostPackage = null;
        String codePackage = null;
        long elapsedRealtime = 0;
        long timeout = 0;
        float beginPowerPercentage = 0.0f;
        while (parcel.dataPosition() < end) {
            // Each header carries the field id, and it is also passed to the typed reader that
            // consumes the value.
            int header = ParcelUtil.readHeader(parcel);
            switch (ParcelUtil.getFieldId(header)) {
                case 1:
                    versionCode = ParcelUtil.readInt(parcel, header);
                    break;

                case 2:
                    timeMillis = ParcelUtil.readLong(parcel, header);
                    break;

                case 4:
                    wakeLockName = ParcelUtil.readString(parcel, header);
                    break;

                case 5:
                    wakeLockType = ParcelUtil.readInt(parcel, header);
                    break;

                case 6:
                    callingPackages = ParcelUtil.readStringList(parcel, header);
                    break;

                case 8:
                    elapsedRealtime = ParcelUtil.readLong(parcel, header);
                    break;

                case 10:
                    secondaryWakeLockName = ParcelUtil.readString(parcel, header);
                    break;

                case 11:
                    eventType = ParcelUtil.readInt(parcel, header);
                    break;

                case 12:
                    eventKey = ParcelUtil.readString(parcel, header);
                    break;

                case 13:
                    hostPackage = ParcelUtil.readString(parcel, header);
                    break;

                case 14:
                    deviceState = ParcelUtil.readInt(parcel, header);
                    break;

                case 15:
                    beginPowerPercentage = ParcelUtil.readFloat(parcel, header);
                    break;

                case 16:
                    timeout = ParcelUtil.readLong(parcel, header);
                    break;

                case 17:
                    codePackage = ParcelUtil.readString(parcel, header);
                    break;

                case 18:
                    acquiredWithTimeout = ParcelUtil.readBoolean(parcel, header);
                    break;

                // Ids 3, 7 and 9 are read past and their values are never stored, the same as any
                // unknown id.
                case 3:
                case 7:
                case 9:
                default:
                    ParcelUtil.skipField(parcel, header);
                    break;
            }
        }
        ParcelUtil.ensureAtEnd(parcel, end);
        // Arguments follow the constructor's order, not the field ids: eventType (id 11) is third,
        // deviceState (id 14) ninth and secondaryWakeLockName (id 10) tenth.
        return new WakeLockEvent(versionCode, timeMillis, eventType, wakeLockName, wakeLockType, callingPackages, eventKey, elapsedRealtime, deviceState, secondaryWakeLockName, hostPackage, beginPowerPercentage, timeout, codePackage, acquiredWithTimeout);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns a WakeLockEvent array of length i with every element null, as Parcelable.Creator
        // requires.
        return new WakeLockEvent[i];
    }
}
