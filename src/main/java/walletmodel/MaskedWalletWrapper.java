/*
 * Lets a MaskedWallet travel inside a parcel by handing both directions to the wallet's own
 * Parcelable code, with nothing of its own added.
 */
package walletmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wallet.MaskedWallet;

/**
 * The masked wallet as the service's result callback carries it.
 */
public final class MaskedWalletWrapper implements Parcelable
{
  public static final Parcelable.Creator<MaskedWalletWrapper> CREATOR = new Parcelable.Creator<MaskedWalletWrapper>()
  {
    @Override
    public MaskedWalletWrapper createFromParcel(Parcel in)
    {
      // MaskedWallet.CREATOR reads straight from the current position, which works only because
      // writeToParcel writes the wallet with nothing before it.
      return new MaskedWalletWrapper(MaskedWallet.CREATOR.createFromParcel(in));
    }

    @Override
    public MaskedWalletWrapper[] newArray(int size)
    {
      return new MaskedWalletWrapper[size];
    }
  };

  public final MaskedWallet maskedWallet;

  public MaskedWalletWrapper(MaskedWallet maskedWallet)
  {
    this.maskedWallet = maskedWallet;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    // The flags go straight to the wallet, so its own writing sees the same flags as this call.
    maskedWallet.writeToParcel(dest, flags);
  }
}
