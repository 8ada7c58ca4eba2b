package app.compose

import activity.result.ActivityResultRegistry
import activity.result.contract.ResultContract
import activity.result.registry.CallbackEntry
import activity.result.registry.ResultDisposer
import activity.result.registry.SavedResult
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State

class SavedStateEffect(
    private val owner: ResultCallbackHolder,
    private val registry: ActivityResultRegistry,
    private val key: String,
    private val saver: ResultContract,
    private val valueState: State<*>
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(value: DisposableEffectScope): DisposableEffectResult {
        // Forwards each result to the function currently held in the state.
        @Suppress("UNCHECKED_CAST")
        val currentValue: (Any?) -> Unit = { result -> (this.valueState.value as (Any?) -> Unit)(result) }
        val mostRecentRegistry = this.registry.savedState
        this.registry.checkKey(this.key)
        // The callback is stored before pending and saved results are checked, so both reach it.
        this.registry.callbacks[this.key] = CallbackEntry(currentValue, this.saver)
        val pendingValues = this.registry.pendingValues
        // A result that arrived with no callback registered is delivered once here and removed, so
        // it is never replayed.
        if (pendingValues.containsKey(this.key)) {
            val value = pendingValues.get(this.key)
            pendingValues.remove(this.key)
            currentValue(value)
        }

        // A result restored from saved state is removed before parsing, so a later registration
        // for this key will not see it again.
        when (val savedResult = mostRecentRegistry.getParcelable<SavedResult?>(this.key)) {
            null -> {}
            else -> {
                mostRecentRegistry.remove(this.key)
                currentValue(this.saver.parseResult(savedResult.resultCode, savedResult.data))
            }
        }

        // The disposer for this key is kept on the owner, and the returned result is what runs
        // when the effect leaves.
        this.owner.callback = ResultDisposer(this.registry, this.key, this.saver, 1)

        return EffectDisposer(this.owner, 0)
    }
}
