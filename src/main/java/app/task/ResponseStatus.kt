/*
 * Wraps a result code and optional throwable in a Parcelable so a task outcome can travel as an
 * Intent extra; the companion recreates instances from a Parcel and builds one intent per outcome.
 */
package app.task

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

class ResponseStatus(val code: Int, private val error: Throwable? = null) : Parcelable {


    /**
     * Null when no throwable was attached, as with the success and cancel intents.
     */
    fun getErrorMessage(): String? {
        return error?.message
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(code)
        out.writeSerializable(error)
    }

    companion object CREATOR : Parcelable.Creator<ResponseStatus> {
        override fun createFromParcel(parcel: Parcel): ResponseStatus {
            // Must read in writeToParcel's order: the int code, then the serialized throwable or
            // null.
            return ResponseStatus(parcel.readInt(), parcel.readSerializable() as Throwable?)
        }

        override fun newArray(size: Int): Array<ResponseStatus?> {
            return arrayOfNulls(size)
        }

        /**
         * Codes: 100 success and 101 cancel carry no throwable; 102 always carries one.
         */
        fun successIntent(extra: String): Intent {
            return Intent().apply {
                putExtra(extra, ResponseStatus(100))
            }
        }

        fun errorIntent(extra: String, error: Throwable): Intent {
            return Intent().apply {
                putExtra(extra, ResponseStatus(102, error))
            }
        }


        /**
         * Stored under the caller's extra name; the receiver reads it back with the same key.
         */
        fun cancelIntent(extra: String): Intent {
            return Intent().apply {
                putExtra(extra, ResponseStatus(101))
            }
        }
    }
}
