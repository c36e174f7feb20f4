/*
 * Rebuilds a zaa from a field-tagged parcel holding a version code, a result code and an Intent,
 * read in any order by field id.
 */
package app.signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.signin.internal.zaa;

import parcel.ParcelUtil;

public final class ResolveAccountResponseCreator implements Parcelable.Creator<zaa> {
  @Override
  public final zaa createFromParcel(Parcel parcel) {
    int i = ParcelUtil.readObjectHeader(parcel);
    int versionCode = 0;
    int resultCode = 0;
    Intent intent = null;
    // Reads headers until the end position returned by readObjectHeader. Unknown ids are skipped,
    // and absent fields stay 0 or null.
    while (parcel.dataPosition() < i) {
      int  header = ParcelUtil.readHeader(parcel);
      switch (ParcelUtil.getFieldId(header)) {
        case 1:
            versionCode = ParcelUtil.readInt(parcel, header);
          break;
        case 2:
            resultCode = ParcelUtil.readInt(parcel, header);
          break;
        case 3:
            intent = ParcelUtil.readParcelable(parcel, header, Intent.CREATOR);
          break;
        default:
            ParcelUtil.skipField(parcel, header);
          break;
      }
    }
      ParcelUtil.ensureAtEnd(parcel, i);
    return new zaa(versionCode, resultCode, intent);
  }
  @Override
  public final zaa[] newArray(int size) {
    return new zaa[size];
  }
}
