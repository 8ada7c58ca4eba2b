package activity.result.registry

import activity.result.ActivityResultRegistry
import activity.result.contract.ResultContract

/**
 * Undoes a key's registration: kind 1 unregisters it (callback, request code and any result
 * still waiting), any other kind only drops its callback so results wait for the next one.
 */
class ResultDisposer(
    private val registry: ActivityResultRegistry,
    private val key: String,
    private val contract: ResultContract,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        if (registry.callbacks[key]?.contract === contract) registry.callbacks.remove(key)
        if (kind == 1) {
            registry.requestCodes.remove(key)
            registry.pendingValues.remove(key)
            registry.savedState.remove(key)
        }
    }
}
