/*
 * Rebuilds a zai from a field-tagged parcel holding a version code and a zat request.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.zat;
import com.google.android.gms.signin.internal.zai;

import parcel.ParcelUtil;

public final class SignInRequestCreator implements Parcelable.Creator<zai> {
  @Override
  public final zai createFromParcel(Parcel parcel) {
    int i = ParcelUtil.readObjectHeader(parcel);
    int  versionCode = 0;
     zat request = null;
    // Loops until the end position from the object header. Field 1 is the version and field 2 the
    // request. Other ids are skipped, and absent fields stay 0 or null.
    while (parcel.dataPosition() < i) {
      int  header = ParcelUtil.readHeader(parcel);
      switch (ParcelUtil.getFieldId(header)) {
        case 1:
            versionCode = ParcelUtil.readInt(parcel, header);
          break;
        case 2:
            request = ParcelUtil.readParcelable(parcel, header,zat.CREATOR );
          break;
        default:
            ParcelUtil.skipField(parcel, header);
          break;
      }
    }
      ParcelUtil.ensureAtEnd(parcel, i);
    return new zai(versionCode, request);
  }
  @Override
  public final zai[] newArray(int size) {
    return new zai[size];
  }
}
