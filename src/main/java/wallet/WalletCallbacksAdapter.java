/*
 * Gives every WalletCallbacks method an empty body. A subclass such as WalletCallbackListener then
 * overrides only the callbacks it needs, and the others do nothing when the stub dispatches them.
 */
package wallet;

import android.os.Bundle;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.MaskedWallet;

/**
 * The class is not abstract, so it can also be created directly as a callback that discards every
 * result.
 */
public class WalletCallbacksAdapter extends WalletCallbacksStub
{
  @Override
  public void onWalletAvailable(int statusAfter, boolean isWalletAvailable, Bundle extra)
  {
  }

  @Override
  public void onFullWalletResult(Status status, walletmodel.FullWalletWrapper fullWalletWrap, Bundle extra)
  {
  }

  @Override
  public void onMaskedWalletResult(Status status, walletmodel.MaskedWalletWrapper maskedWalletWrap, Bundle extra)
  {
  }

  @Override
  public void onCheckoutComplete(Status status, boolean completeSuccess, Bundle extra)
  {
  }

  @Override
  public void onFullWalletLoaded(int statusAfter, FullWallet fullWallet, Bundle extra)
  {
  }

  @Override
  public void onWalletUpdated(int statusAfter, Bundle extra)
  {
  }

  @Override
  public void onMaskedWalletLoaded(int statusAfter, MaskedWallet maskedWallet, Bundle extra)
  {
  }
}
