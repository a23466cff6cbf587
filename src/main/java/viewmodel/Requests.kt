package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.task.AppExecutors
import state.Resource

/** Posts LOADING, runs [call] on the network executor, then posts SUCCESS with its answer or ERROR. */
internal fun AppExecutors.request(
    into: MutableLiveData<Resource<*>> = MutableLiveData(),
    call: () -> Any?,
): LiveData<Resource<*>> {
    into.value = Resource.loading<Any>()
    getNetworkIOExecutor().execute {
        val result = try {
            Resource.success(call())
        } catch (e: Exception) {
            Resource.error<Any>(e)
        }
        getMainExecutor().execute { into.value = result }
    }
    return into
}
