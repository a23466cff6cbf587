// Stand-in for com.google.android.gms.wallet.WalletObjectsConstants (play-services-wallet, served by no registry here):
// the SDK only reads past it in a callback payload, so it has the CREATOR and no fields.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public final class WalletObjectsConstants implements Parcelable
{
  public static final Parcelable.Creator<WalletObjectsConstants> CREATOR = new Parcelable.Creator<WalletObjectsConstants>()
  {
    @Override
    public WalletObjectsConstants createFromParcel(Parcel in)
    {
      return new WalletObjectsConstants();
    }

    @Override
    public WalletObjectsConstants[] newArray(int size)
    {
      return new WalletObjectsConstants[size];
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
