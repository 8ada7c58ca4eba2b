/*
 * Ties an activity-result callback to a lifecycle by writing directly into the registry's internal
 * maps. On start it installs the callback and contract under the key and delivers any result that
 * arrived while stopped. On stop it removes the callback so later results are held as pending. On
 * destroy it unregisters the key.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package androidx.activity.result

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistry.CallbackAndContract
import androidx.activity.result.contract.ActivityResultContract
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ActivityResultObserver<O>(
    private val registry: ActivityResultRegistry,
    private val key: String,
    private val callback: ActivityResultCallback<O>,
    private val contract: ActivityResultContract<*, O>
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (Lifecycle.Event.ON_START == event) {
            registry.mKeyToCallback[key] = CallbackAndContract(callback, contract)

            // Already-parsed results are delivered before raw ones. Each result is removed before
            // the callback runs, so it is delivered only once.
            if (registry.mParsedPendingResults.containsKey(key)) {
                @Suppress("UNCHECKED_CAST")
                val result = registry.mParsedPendingResults[key] as O
                registry.mParsedPendingResults.remove(key)
                callback.onActivityResult(result)
            }

            @Suppress("DEPRECATION")
            val pendingResult = registry.mPendingResults.getParcelable<ActivityResult>(key)
            if (pendingResult != null) {
                registry.mPendingResults.remove(key)
                // The raw result is turned into O by the same contract that was stored for this
                // key.
                callback.onActivityResult(contract.parseResult(pendingResult.resultCode, pendingResult.data))
            }
        } else if (Lifecycle.Event.ON_STOP == event) {
            registry.mKeyToCallback.remove(key)
        } else if (Lifecycle.Event.ON_DESTROY == event)
            registry.unregister(key)
    }
}
