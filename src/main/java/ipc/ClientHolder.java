package ipc;

import android.util.SparseIntArray;

import common.ClientCallback;

public class ClientHolder
{
  public final SparseIntArray codes = new SparseIntArray();
  public ClientCallback callback;

  public ClientHolder(ClientCallback content)
  {
    if (content == null)
    {
      throw new NullPointerException("null reference");
    }
    this.callback = content;
  }
}
