/*
 * Holds one final merchant transaction id that crosses the binder as a single string, a simpler
 * form of FullWalletRequest.
 */
package walletmodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request for the masked wallet that starts a purchase.
 */
public final class MaskedWalletRequest implements Parcelable
{
  public static final Parcelable.Creator<MaskedWalletRequest> CREATOR = new Parcelable.Creator<MaskedWalletRequest>()
  {
    @Override
    public MaskedWalletRequest createFromParcel(Parcel in)
    {
      // Reads exactly the one string that writeToParcel writes, and a null id comes back as null.
      return new MaskedWalletRequest(in.readString());
    }

    @Override
    public MaskedWalletRequest[] newArray(int size)
    {
      return new MaskedWalletRequest[size];
    }
  };

  public final String merchantTransactionId;

  public MaskedWalletRequest(String merchantTransactionId)
  {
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
    dest.writeString(merchantTransactionId);
  }
}
