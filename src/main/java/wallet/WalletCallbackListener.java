package wallet;

import android.os.Bundle;

import com.google.android.gms.common.api.Status;

import tasks.ResultTaskSource;
import taskutil.StatusTasks;

/**
 * Completes a task for the two boolean-result callbacks; all other callbacks stay no-ops.
 */
final class WalletCallbackListener extends WalletCallbacksAdapter
{
  private final ResultTaskSource callback;

  WalletCallbackListener(ResultTaskSource callback)
  {
    this.callback = callback;
  }

  @Override
  public final void onCheckoutComplete(Status status, boolean completeSuccess, Bundle extra)
  {
    // The status decides the outcome, with completeSuccess as the result value.
    StatusTasks.setResult(status, completeSuccess, callback);
  }

  @Override
  public final void onWalletAvailable(int statusAfter, boolean isWalletAvailable, Bundle extra)
  {
    // The raw status int is wrapped so both callbacks share the same completion path.
    StatusTasks.setResult(new Status(statusAfter), isWalletAvailable, callback);
  }
}
