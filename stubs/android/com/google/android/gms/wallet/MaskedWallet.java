// Stand-in for com.google.android.gms.wallet.MaskedWallet (play-services-wallet, served by no registry here):
// the CREATOR and the two transaction ids only.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public final class MaskedWallet implements Parcelable
{
  public static final Parcelable.Creator<MaskedWallet> CREATOR = new Parcelable.Creator<MaskedWallet>()
  {
    @Override
    public MaskedWallet createFromParcel(Parcel in)
    {
      return new MaskedWallet(in.readString(), in.readString());
    }

    @Override
    public MaskedWallet[] newArray(int size)
    {
      return new MaskedWallet[size];
    }
  };

  /**
   * The ids are public fields in this stub; the library's MaskedWallet keeps them behind
   * getGoogleTransactionId() and getMerchantTransactionId().
   */
  public final String googleTransactionId;
  public final String merchantTransactionId;

  public MaskedWallet(String googleTransactionId, String merchantTransactionId)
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
