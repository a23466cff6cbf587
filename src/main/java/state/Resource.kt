/*
 * Holds one request's state in fields that cannot be reassigned; through the factories, only
 * SUCCESS can carry data and only ERROR carries text.
 */
package state

/** One state of a request: LOADING, SUCCESS with its data, or ERROR with the text of what went wrong. */
data class Resource<out T>(val status: Status, val data: T?, val error: String?) {
    companion object {
        fun <T> loading(): Resource<T> = Resource(Status.LOADING, null, null)
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null)
        /**
         * When the throwable has no message, toString is used instead; for example,
         * RuntimeException() gives "java.lang.RuntimeException", so error is never null.
         */
        fun <T> error(error: Throwable): Resource<T> = Resource(Status.ERROR, null, error.message ?: error.toString())
    }
}
