/*
 * Lets a FullWallet travel inside a parcel by handing both writing and reading to the wallet's own
 * Parcelable code.
 */
package walletmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wallet.FullWallet;

/**
 * The full wallet as the service's result callback carries it.
 */
public final class FullWalletWrapper implements Parcelable
{
  public static final Parcelable.Creator<FullWalletWrapper> CREATOR = new Parcelable.Creator<FullWalletWrapper>()
  {
    @Override
    public FullWalletWrapper createFromParcel(Parcel in)
    {
      // There is no header of its own: the parcel holds exactly what FullWallet writes, so both
      // directions must keep this form.
      return new FullWalletWrapper(FullWallet.CREATOR.createFromParcel(in));
    }

    @Override
    public FullWalletWrapper[] newArray(int size)
    {
      return new FullWalletWrapper[size];
    }
  };

  public final FullWallet fullWallet;

  public FullWalletWrapper(FullWallet fullWallet)
  {
    this.fullWallet = fullWallet;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    // Passes flags on unchanged, so the wallet still sees flags such as the one marking a return
    // value.
    fullWallet.writeToParcel(dest, flags);
  }
}
