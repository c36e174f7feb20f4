/*
 * Rebuilds a zak from a parcel that holds a version code, a ConnectionResult and a zav, each read
 * by its field id.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.signin.internal.zak;

import parcel.ParcelUtil;

public final class SignInResponseCreator implements Parcelable.Creator<zak> {
  @Override
  public final zak createFromParcel(Parcel parcel) {
    int i = ParcelUtil.readObjectHeader(parcel);
    int  versionCode = 0;
     ConnectionResult connectionResult = null;
     zav response = null;
    // Fields may arrive in any order because each header is dispatched by id. Unknown ids are
    // skipped and absent ones leave 0 or null. ensureAtEnd runs against the end position before
    // the object is built.
    while (parcel.dataPosition() < i) {
      int  header = ParcelUtil.readHeader(parcel);
      switch (ParcelUtil.getFieldId(header)) {
        case 1:
            versionCode = ParcelUtil.readInt(parcel, header);
          break;
        case 2:
            connectionResult = ParcelUtil.readParcelable(parcel, header,ConnectionResult.CREATOR );
          break;
        case 3:
            response = ParcelUtil.readParcelable(parcel, header,zav.CREATOR );
          break;
        default:
            ParcelUtil.skipField(parcel, header);
          break;
      }
    }
      ParcelUtil.ensureAtEnd(parcel, i);
    return new zak(versionCode, connectionResult, response);
  }
  @Override
  public final zak[] newArray(int size) {
    return new zak[size];
  }
}
