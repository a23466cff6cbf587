/*
 * Holds the single helper both view models use to run an API call and report its progress as
 * Resource states on a LiveData.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.task.AppExecutors
import state.Resource

/** One set of threads for every view model: an AppExecutors per view model would leave its pool running. */
private val executors = AppExecutors()

/** Posts LOADING, runs [call] on the network executor, then posts SUCCESS with its answer or ERROR. */
internal fun request(
    into: MutableLiveData<Resource<*>> = MutableLiveData(),
    call: () -> Any?,
): LiveData<Resource<*>> {
    // This is set synchronously, so request must be called from the main thread, where LiveData
    // allows setValue.
    into.value = Resource.loading<Any>()
    executors.getNetworkIOExecutor().execute {
        val result = try {
            Resource.success(call())
        } catch (e: Exception) {
            Resource.error<Any>(e)
        }
        // The result is handed back to the main executor because setValue cannot be used from the
        // network thread.
        executors.getMainExecutor().execute { into.value = result }
    }
    return into
}
