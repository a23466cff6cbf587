// Stand-in for com.google.android.gms.wallet.FullWallet (play-services-wallet, served by no registry here):
// the CREATOR and the two transaction ids only.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public final class FullWallet implements Parcelable
{
  public static final Parcelable.Creator<FullWallet> CREATOR = new Parcelable.Creator<FullWallet>()
  {
    @Override
    public FullWallet createFromParcel(Parcel in)
    {
      return new FullWallet(in.readString(), in.readString());
    }

    @Override
    public FullWallet[] newArray(int size)
    {
      return new FullWallet[size];
    }
  };

  /**
   * The ids are public fields in this stub; the library's FullWallet keeps them behind
   * getGoogleTransactionId() and getMerchantTransactionId().
   */
  public final String googleTransactionId;
  public final String merchantTransactionId;

  public FullWallet(String googleTransactionId, String merchantTransactionId)
  {
    this.googleTransactionId = googleTransactionId;
    this.merchantTransactionId = merchantTransactionId;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeString(googleTransactionId);
    dest.writeString(merchantTransactionId);
  }
}
