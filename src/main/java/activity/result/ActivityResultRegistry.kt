package activity.result

import activity.result.registry.CallbackEntry
import android.os.Bundle

/**
 * Results by key: the callbacks of registered keys, results that came while a key had no
 * callback, and results restored from saved state.
 */
class ActivityResultRegistry {
    val savedState = Bundle()
    val callbacks = HashMap<String, CallbackEntry>()
    val pendingValues = HashMap<String, Any?>()
    val requestCodes = HashMap<String, Int>()

    /** Gives a key its request code the first time it is registered. */
    fun checkKey(key: String) {
        if (key !in requestCodes) requestCodes[key] = INITIAL_REQUEST_CODE + requestCodes.size
    }

    companion object {
        const val INITIAL_REQUEST_CODE = 0x10000
    }
}
