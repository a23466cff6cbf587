/*
 * A base for binder clients: a subclass gets a parcel from obtainRequestParcel, appends its
 * arguments, then passes it to sendTransaction, which uses it up.
 */
package wallet;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a binder interface: a request parcel starts with the interface token and is sent
 * one way under its transaction code.
 */
public class ServiceProxy
{
  private final IBinder remote;
  private final String descriptor;

  protected ServiceProxy(IBinder remote, String descriptor)
  {
    this.remote = remote;
    this.descriptor = descriptor;
  }

  protected final Parcel obtainRequestParcel()
  {
    Parcel parcel = Parcel.obtain();
    parcel.writeInterfaceToken(descriptor);
    return parcel;
  }

  protected final void sendTransaction(int code, Parcel parcel)
    throws RemoteException
  {
    try
    {
      // A one-way call returns at once with no reply parcel, so any result must come back through
      // a callback interface.
      remote.transact(code, parcel, null, IBinder.FLAG_ONEWAY);
    }
    finally
    {
      // The parcel is recycled even when transact throws, so callers must not touch it after
      // sendTransaction.
      parcel.recycle();
    }
  }
}
