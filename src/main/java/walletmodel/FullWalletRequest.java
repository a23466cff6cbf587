/*
 * Holds two final transaction-id strings, which cross the binder as two strings in a fixed order.
 */
package walletmodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request for the full wallet of a purchase the masked wallet started.
 */
public final class FullWalletRequest implements Parcelable
{
  public static final Parcelable.Creator<FullWalletRequest> CREATOR = new Parcelable.Creator<FullWalletRequest>()
  {
    @Override
    public FullWalletRequest createFromParcel(Parcel in)
    {
      // The strings are read in the order writeToParcel writes them, googleTransactionId first.
      // Swapping either side silently exchanges the two ids.
      return new FullWalletRequest(in.readString(), in.readString());
    }

    @Override
    public FullWalletRequest[] newArray(int size)
    {
      return new FullWalletRequest[size];
    }
  };

  /**
   * Either id may be null, because writeString and readString carry null through unchanged.
   */
  public final String googleTransactionId;
  public final String merchantTransactionId;

  public FullWalletRequest(String googleTransactionId, String merchantTransactionId)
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
