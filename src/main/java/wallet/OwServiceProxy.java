/*
 * Client-side proxy that packs wallet load requests into a request parcel and sends them over a
 * binder. Each call writes the request, an options Bundle and a callback interface in that order,
 * then sends a numbered transaction, so whatever receives it must read the fields in that same
 * order.
 */
package wallet;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class OwServiceProxy extends ServiceProxy
{
  OwServiceProxy(IBinder paramIBinder)
  {
    super(paramIBinder, "com.google.android.gms.wallet.internal.IOwService");
  }

  public final void loadFullWallet(walletmodel.FullWalletRequest paramFullWalletRequest, Bundle paramBundle, WalletCallbacks paramWalletCallbacks)
    throws RemoteException
  {
    Parcel localParcel = obtainRequestParcel();
    ParcelHelper.writeTyped(localParcel, paramFullWalletRequest);
    ParcelHelper.writeTyped(localParcel, paramBundle);
    ParcelHelper.writeInterface(localParcel, paramWalletCallbacks);
    // Full and masked requests share the same parcel layout and differ only in the transaction
    // code, 14 here versus 19.
    sendTransaction(14, localParcel);
  }

  public final void loadMaskedWallet(walletmodel.MaskedWalletRequest paramMaskedWalletRequest, Bundle paramBundle, WalletCallbacks paramWalletCallbacks)
    throws RemoteException
  {
    Parcel localParcel = obtainRequestParcel();
    ParcelHelper.writeTyped(localParcel, paramMaskedWalletRequest);
    ParcelHelper.writeTyped(localParcel, paramBundle);
    ParcelHelper.writeInterface(localParcel, paramWalletCallbacks);
    sendTransaction(19, localParcel);
  }
}
