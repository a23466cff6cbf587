// Stand-in for the wallet service (IOwService), a host program that is not here: it reads a
// full- or masked-wallet request in OwServiceProxy's write order (request, extras, callbacks) and
// answers on the callbacks binder under the same code with a success status, the wallet built
// from the request, and the extras.
package wallet;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.MaskedWallet;

import java.util.UUID;

import walletmodel.FullWalletRequest;
import walletmodel.FullWalletWrapper;
import walletmodel.MaskedWalletRequest;
import walletmodel.MaskedWalletWrapper;

public final class WalletServiceStandIn extends ServiceStub
{
  public WalletServiceStandIn()
  {
    super("com.google.android.gms.wallet.internal.IOwService");
  }

  @Override
  protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    Parcelable wallet;
    if (code == 14)
    {
      FullWalletRequest request = ParcelHelper.readTyped(data, FullWalletRequest.CREATOR);
      wallet = new FullWalletWrapper(new FullWallet(request.googleTransactionId, request.merchantTransactionId));
    }
    else if (code == 19)
    {
      MaskedWalletRequest request = ParcelHelper.readTyped(data, MaskedWalletRequest.CREATOR);
      wallet = new MaskedWalletWrapper(new MaskedWallet(UUID.randomUUID().toString(), request.merchantTransactionId));
    }
    else
      return false;
    Bundle extras = ParcelHelper.readTyped(data, Bundle.CREATOR);
    IBinder callbacks = data.readStrongBinder();
    ServiceProxy answer = new ServiceProxy(callbacks, "com.google.android.gms.wallet.internal.IWalletServiceCallbacks");
    Parcel out = answer.obtainRequestParcel();
    ParcelHelper.writeTyped(out, Status.RESULT_SUCCESS);
    ParcelHelper.writeTyped(out, wallet);
    ParcelHelper.writeTyped(out, extras);
    answer.sendTransaction(code, out);
    return true;
  }
}
