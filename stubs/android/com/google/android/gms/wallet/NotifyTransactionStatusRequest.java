// Stand-in for com.google.android.gms.wallet.NotifyTransactionStatusRequest (play-services-wallet, served by no registry here):
// the SDK only reads past it in a callback payload, so it has the CREATOR and no fields.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public final class NotifyTransactionStatusRequest implements Parcelable
{
  public static final Parcelable.Creator<NotifyTransactionStatusRequest> CREATOR = new Parcelable.Creator<NotifyTransactionStatusRequest>()
  {
    @Override
    public NotifyTransactionStatusRequest createFromParcel(Parcel in)
    {
      return new NotifyTransactionStatusRequest();
    }

    @Override
    public NotifyTransactionStatusRequest[] newArray(int size)
    {
      return new NotifyTransactionStatusRequest[size];
    }
  };

  @Override
  public int describeContents()
  {
    return 0;
  }

  /**
   * Writes nothing here, and the CREATOR reads nothing; the library's request parcels its
   * transaction id and status.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
  }
}
