/*
 * Receives incoming binder transactions for the wallet callback interface and turns them into
 * WalletCallbacks calls. dispatchTransaction switches on the transaction code and reads arguments
 * from the data parcel in the exact order the sender wrote them. It then calls the matching
 * abstract method, which subclasses such as WalletCallbacksAdapter implement. Codes without a
 * matching callback still read their arguments and the trailing extras Bundle, then return true.
 */
package wallet;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.*;

import walletmodel.GetStatusForPaymentResult;

public abstract class WalletCallbacksStub extends ServiceStub
  implements WalletCallbacks
{
  public WalletCallbacksStub()
  {
    super("com.google.android.gms.wallet.internal.IWalletServiceCallbacks");
  }

  @Override
  protected final boolean dispatchTransaction(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
  {
    // Reads within each case must mirror the sender's write order, because reading one field out
    // of order shifts every later read in the parcel.
    switch (paramInt1)
    {
    case 1:
      // Codes 1 to 4 read the status as a plain int, while 9, 14 and 19 read a typed Status
      // through Status.CREATOR.
      onMaskedWalletLoaded(paramParcel1.readInt(), (MaskedWallet)ParcelHelper.readTyped(paramParcel1, MaskedWallet.CREATOR), (Bundle)ParcelHelper.readTyped(paramParcel1, Bundle.CREATOR));
      return true;
    case 2:
      onFullWalletLoaded(paramParcel1.readInt(), (FullWallet)ParcelHelper.readTyped(paramParcel1, FullWallet.CREATOR), (Bundle)ParcelHelper.readTyped(paramParcel1, Bundle.CREATOR));
      return true;
    case 3:
      onWalletAvailable(paramParcel1.readInt(), ParcelHelper.readBoolean(paramParcel1), (Bundle)ParcelHelper.readTyped(paramParcel1, Bundle.CREATOR));
      return true;
    case 4:
      // Code 4 carries no payload: only the int status and the extras Bundle.
      onWalletUpdated(paramParcel1.readInt(), (Bundle)ParcelHelper.readTyped(paramParcel1, Bundle.CREATOR));
      return true;
    case 6:
      // Cases that break instead of returning fall through to the shared Bundle read below, so
      // their own reads must leave the parcel positioned at the extras; for example, code 6 reads
      // an int and a boolean here, and then the Bundle.
      paramParcel1.readInt();
      ParcelHelper.readBoolean(paramParcel1);
      break;
    case 7:
      Status localStatus1 = (Status)ParcelHelper.readTyped(paramParcel1, Status.CREATOR);
      WalletObjectsConstants localWalletObjectsConstants = (WalletObjectsConstants)ParcelHelper.readTyped(paramParcel1, WalletObjectsConstants.CREATOR);
      break;
    case 8:
    // Codes 8, 11 and 13 share one layout: a Status followed by the extras Bundle.
    case 11:
    case 13:
      Status localStatus2 = (Status)ParcelHelper.readTyped(paramParcel1, Status.CREATOR);
      break;
    case 9:
      // WalletCallbackListener turns this code 9 callback into a Task result.
      onCheckoutComplete((Status)ParcelHelper.readTyped(paramParcel1, Status.CREATOR), ParcelHelper.readBoolean(paramParcel1), (Bundle)ParcelHelper.readTyped(paramParcel1, Bundle.CREATOR));
      return true;
    case 10:
      Status localStatus3 = (Status)ParcelHelper.readTyped(paramParcel1, Status.CREATOR);
      IsReadyToPayRequest localIsReadyToPayRequest = (IsReadyToPayRequest)ParcelHelper.readTyped(paramParcel1, IsReadyToPayRequest.CREATOR);
      break;
    case 12:
      Status localStatus4 = (Status)ParcelHelper.readTyped(paramParcel1, Status.CREATOR);
      GetStatusForPaymentResult localGetStatusForPaymentResult = (GetStatusForPaymentResult)ParcelHelper.readTyped(paramParcel1, GetStatusForPaymentResult.CREATOR);
      break;
    case 14:
      // Code 14 is also the number OwServiceProxy sends for loadFullWallet, and 19 below matches
      // loadMaskedWallet.
      onFullWalletResult((Status)ParcelHelper.readTyped(paramParcel1, Status.CREATOR), (walletmodel.FullWalletWrapper)ParcelHelper.readTyped(paramParcel1, walletmodel.FullWalletWrapper.CREATOR), (Bundle)ParcelHelper.readTyped(paramParcel1, Bundle.CREATOR));
      return true;
    case 15:
      Status localStatus5 = (Status)ParcelHelper.readTyped(paramParcel1, Status.CREATOR);
      NotifyTransactionStatusRequest localNotifyTransactionStatusRequest = (NotifyTransactionStatusRequest)ParcelHelper.readTyped(paramParcel1, NotifyTransactionStatusRequest.CREATOR);
      break;
    case 16:
      Status localStatus6 = (Status)ParcelHelper.readTyped(paramParcel1, Status.CREATOR);
      GetBuyFlowInitializationTokenRequest localGetBuyFlowInitializationTokenRequest = (GetBuyFlowInitializationTokenRequest)ParcelHelper.readTyped(paramParcel1, GetBuyFlowInitializationTokenRequest.CREATOR);
      break;
    case 17:
      Status localStatus7 = (Status)ParcelHelper.readTyped(paramParcel1, Status.CREATOR);
      CreateWalletObjectsRequest localCreateWalletObjectsRequest = (CreateWalletObjectsRequest)ParcelHelper.readTyped(paramParcel1, CreateWalletObjectsRequest.CREATOR);
      break;
    case 18:
      // Code 18 carries only an int before the extras.
      paramParcel1.readInt();
      break;
    case 19:
      onMaskedWalletResult((Status)ParcelHelper.readTyped(paramParcel1, Status.CREATOR), (walletmodel.MaskedWalletWrapper)ParcelHelper.readTyped(paramParcel1, walletmodel.MaskedWalletWrapper.CREATOR), (Bundle)ParcelHelper.readTyped(paramParcel1, Bundle.CREATOR));
      return true;
    default:
      // Unknown codes return false without reading anything from the parcel.
      return false;
    }
    // Unhandled callbacks only consume their arguments, ending with the extras bundle
    Bundle localBundle = (Bundle)ParcelHelper.readTyped(paramParcel1, Bundle.CREATOR);
    // Only the break cases reach this point, because every dispatched callback returns earlier.
    return true;
  }
}
