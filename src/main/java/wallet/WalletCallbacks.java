/*
 * Declares the wallet callbacks delivered across a binder. Every method takes a status first,
 * either a raw int code or a Status, and an extras Bundle last, with any payload between them.
 * WalletCallbacksStub decodes incoming transactions into these calls, and WalletCallbacksAdapter
 * supplies empty defaults.
 */
package wallet;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.MaskedWallet;

public abstract interface WalletCallbacks extends IInterface
{
  public abstract void onWalletAvailable(int statusAfter, boolean isWalletAvailable, Bundle extra);

  public abstract void onFullWalletResult(Status status, walletmodel.FullWalletWrapper fullWalletWrap, Bundle extra);

  public abstract void onMaskedWalletResult(Status status, walletmodel.MaskedWalletWrapper maskedWalletWrap, Bundle extra);

  public abstract void onCheckoutComplete(Status status, boolean completeSuccess, Bundle extra);

  public abstract void onFullWalletLoaded(int statusAfter, FullWallet fullWallet, Bundle extra);

  public abstract void onWalletUpdated(int statusAfter, Bundle extra);

  public abstract void onMaskedWalletLoaded(int statusAfter, MaskedWallet maskedWallet, Bundle extra);
}
