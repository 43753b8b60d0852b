/*
 * Holds a required GoogleApiAvailabilityLight, rejecting null with NullPointerException, next to a
 * public SparseIntArray of int keys to int codes that starts empty.
 */
package ipc;

import android.util.SparseIntArray;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

public class ClientHolder
{
  public final SparseIntArray codes = new SparseIntArray();
  public GoogleApiAvailabilityLight apiAvailability;

  public ClientHolder(GoogleApiAvailabilityLight apiAvailability)
  {
    if (apiAvailability == null)
    {
      throw new NullPointerException("null reference");
    }
    this.apiAvailability = apiAvailability;
  }
}
