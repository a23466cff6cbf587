/*
 * Carries no data: writing adds nothing to the parcel and reading consumes nothing, so every
 * instance is the same as any other.
 */
package walletmodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Payload of the payment-status callback; the SDK only reads past it.
 */
public final class GetStatusForPaymentResult implements Parcelable
{
  public static final Parcelable.Creator<GetStatusForPaymentResult> CREATOR = new Parcelable.Creator<GetStatusForPaymentResult>()
  {
    @Override
    public GetStatusForPaymentResult createFromParcel(Parcel in)
    {
      // Reads nothing, so the parcel's position is unchanged after this call.
      return new GetStatusForPaymentResult();
    }

    @Override
    public GetStatusForPaymentResult[] newArray(int size)
    {
      return new GetStatusForPaymentResult[size];
    }
  };

  @Override
  public int describeContents()
  {
    return 0;
  }

  /**
   * Writes nothing, matching createFromParcel, so adding a field means changing both methods.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
  }
}
