/*
 * Rebuilds a zag from a parcel in which field 1 is a string list and field 2 a single string.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.signin.internal.zag;

import java.util.ArrayList;

import parcel.ParcelUtil;

public final class StringListCreator implements Parcelable.Creator<zag> {
  @Override
  public final zag createFromParcel(Parcel parcel) {
    int i = ParcelUtil.readObjectHeader(parcel);
     ArrayList<String> lp = null;
    String str = null;
    // Unknown field ids are skipped, and an absent field leaves its value null in the built
    // object.
    while (parcel.dataPosition() < i) {
      int  header = ParcelUtil.readHeader(parcel);
      switch (ParcelUtil.getFieldId(header)) {
        case 1:
            lp = ParcelUtil.readStringList(parcel, header);
          break;
        case 2:
            str = ParcelUtil.readString(parcel, header);
          break;
        default:
            ParcelUtil.skipField(parcel, header);
          break;
      }
    }
      ParcelUtil.ensureAtEnd(parcel, i);
    return new zag(lp, str);
  }
  @Override
  public final zag[] newArray(int size) {
    return new zag[size];
  }
}
