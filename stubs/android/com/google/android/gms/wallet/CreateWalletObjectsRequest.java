// Stand-in for com.google.android.gms.wallet.CreateWalletObjectsRequest (play-services-wallet, served by no registry here):
// the SDK only reads past it in a callback payload, so it has the CREATOR and no fields.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public final class CreateWalletObjectsRequest implements Parcelable
{
  public static final Parcelable.Creator<CreateWalletObjectsRequest> CREATOR = new Parcelable.Creator<CreateWalletObjectsRequest>()
  {
    @Override
    public CreateWalletObjectsRequest createFromParcel(Parcel in)
    {
      return new CreateWalletObjectsRequest();
    }

    @Override
    public CreateWalletObjectsRequest[] newArray(int size)
    {
      return new CreateWalletObjectsRequest[size];
    }
  };

  @Override
  public int describeContents()
  {
    return 0;
  }

  /**
   * Writes nothing, and the creator reads nothing; the Play services class parcels its fields.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
  }
}
