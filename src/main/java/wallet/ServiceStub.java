/*
 * A base for binder services: a subclass implements dispatchTransaction and is only handed parcels
 * whose token matches the descriptor given to the constructor.
 */
package wallet;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of a binder interface: checks the interface token, then hands the call to
 * dispatchTransaction.
 */
public abstract class ServiceStub extends Binder
  implements IInterface
{
  protected ServiceStub(String descriptor)
  {
    // Registering itself lets queryLocalInterface return this object to callers in the same
    // process, so they skip parceling.
    attachInterface(this, descriptor);
  }

  @Override
  public IBinder asBinder()
  {
    return this;
  }

  @Override
  protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    // Codes above LAST_CALL_TRANSACTION are framework codes such as INTERFACE_TRANSACTION and are
    // left to Binder.
    if (code > LAST_CALL_TRANSACTION)
      return super.onTransact(code, data, reply, flags);
    // Reads past the token that ServiceProxy writes first; a different descriptor makes this throw
    // before dispatch.
    data.enforceInterface(getInterfaceDescriptor());
    return dispatchTransaction(code, data, reply, flags);
  }

  protected abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException;
}
