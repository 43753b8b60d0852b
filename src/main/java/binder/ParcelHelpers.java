package binder;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads and writes the nullable values binder calls pass.
 */
public final class ParcelHelpers {

  private ParcelHelpers() {
  }

  /**
   * Writes the interface's binder, or null.
   */
  public static void writeStrongBinder(Parcel parcel, IInterface value) {
    parcel.writeStrongBinder(value == null ? null : value.asBinder());
  }

  /**
   * Reads a parcelable written after an int flag (0 for null, 1 for present).
   */
  public static <T extends Parcelable> T createParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
    return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
  }
}
