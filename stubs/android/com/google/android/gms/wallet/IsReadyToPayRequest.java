// Stand-in for com.google.android.gms.wallet.IsReadyToPayRequest (play-services-wallet, served by no registry here):
// the SDK only reads past it in a callback payload, so it has the CREATOR and no fields.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public final class IsReadyToPayRequest implements Parcelable
{
  public static final Parcelable.Creator<IsReadyToPayRequest> CREATOR = new Parcelable.Creator<IsReadyToPayRequest>()
  {
    @Override
    public IsReadyToPayRequest createFromParcel(Parcel in)
    {
      return new IsReadyToPayRequest();
    }

    @Override
    public IsReadyToPayRequest[] newArray(int size)
    {
      return new IsReadyToPayRequest[size];
    }
  };

  @Override
  public int describeContents()
  {
    return 0;
  }

  /**
   * Writes nothing here, and the CREATOR reads nothing; the library's IsReadyToPayRequest parcels
   * its fields.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
  }
}
