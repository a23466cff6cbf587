// Stand-in for com.google.android.gms.wallet.GetBuyFlowInitializationTokenRequest (play-services-wallet, served by no registry here):
// the SDK only reads past it in a callback payload, so it has the CREATOR and no fields.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public final class GetBuyFlowInitializationTokenRequest implements Parcelable
{
  public static final Parcelable.Creator<GetBuyFlowInitializationTokenRequest> CREATOR = new Parcelable.Creator<GetBuyFlowInitializationTokenRequest>()
  {
    @Override
    public GetBuyFlowInitializationTokenRequest createFromParcel(Parcel in)
    {
      return new GetBuyFlowInitializationTokenRequest();
    }

    @Override
    public GetBuyFlowInitializationTokenRequest[] newArray(int size)
    {
      return new GetBuyFlowInitializationTokenRequest[size];
    }
  };

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
  }
}
