/*
 * Bridges wallet binder callbacks to a Task. Checkout-complete and wallet-availability callbacks
 * complete the given TaskCompletionSource through TaskUtil, which uses the boolean flag as the
 * result when the Status succeeds and sets an ApiException when it does not.
 */
package wallet;

import android.os.Bundle;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.common.api.internal.TaskUtil;

final class WalletCallbackListener extends WalletCallbacksAdapter
{
  private final TaskCompletionSource callback;

  WalletCallbackListener(TaskCompletionSource callback)
  {
    this.callback = callback;
  }

  @Override
  public final void onCheckoutComplete(Status status, boolean completeSuccess, Bundle extra)
  {
    TaskUtil.setResultOrApiException(status, completeSuccess, callback);
  }

  @Override
  public final void onWalletAvailable(int statusAfter, boolean isWalletAvailable, Bundle extra)
  {
    // The raw int status code is wrapped in a Status so that both callbacks can use the same
    // helper.
    TaskUtil.setResultOrApiException(new Status(statusAfter), isWalletAvailable, callback);
  }
}
