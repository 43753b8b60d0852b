package ipc;

import android.util.SparseIntArray;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

public class ClientHolder
{
  public final SparseIntArray codes = new SparseIntArray();
  public GoogleApiAvailabilityLight callback;

  public ClientHolder(GoogleApiAvailabilityLight content)
  {
    if (content == null)
    {
      throw new NullPointerException("null reference");
    }
    this.callback = content;
  }
}
