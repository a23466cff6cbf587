/*
 * Carries a status code and optional throwable inside an Intent as a Parcelable, with helpers that
 * build success (100) and error (101) intents.
 */
package app.task

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

class ErrorStatus(val code: Int, private val error: Throwable? = null) : Parcelable {

    fun getErrorMessage(): String? {
        return error?.message
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(code)
        // The throwable goes through Java serialization; a null one is written and read back as
        // null.
        out.writeSerializable(error)
    }

    companion object CREATOR : Parcelable.Creator<ErrorStatus> {
        override fun createFromParcel(parcel: Parcel): ErrorStatus {
            // Reads in the order writeToParcel wrote: the code first, then the throwable.
            return ErrorStatus(parcel.readInt(), parcel.readSerializable() as Throwable?)
        }

        override fun newArray(size: Int): Array<ErrorStatus?> {
            return arrayOfNulls(size)
        }

        /**
         * The status is stored under the caller's key, so the receiver must read that same key.
         */
        fun successIntent(extra: String): Intent {
            return Intent().apply {
                putExtra(extra, ErrorStatus(100))
            }
        }

        fun errorIntent(extra: String, error: Throwable): Intent {
            return Intent().apply {
                putExtra(extra, ErrorStatus(101, error))
            }
        }
    }
}
