/*
 * Disposable effect body that attaches a result callback to an ActivityResultRegistry under one
 * key and delivers any result already stored for that key. It checks the key, stores a
 * CallbackEntry, and then drains a pending value and a saved SavedResult. Each of these is removed
 * before it is delivered, so it is handled only once. It ends by putting a ResultDisposer into the
 * owner and returning an EffectDisposer for that owner.
 */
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
    private val contract: ResultContract,
    private val callbackState: State<*>
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(value: DisposableEffectScope): DisposableEffectResult {
        // Forwards each result to the function currently held in the state.
        @Suppress("UNCHECKED_CAST")
        val callback: (Any?) -> Unit = { result -> (this.callbackState.value as (Any?) -> Unit)(result) }
        val savedState = this.registry.savedState
        this.registry.checkKey(this.key)
        // The entry is stored before any stored result is drained, so the callback is already
        // registered when those results are delivered.
        this.registry.callbacks[this.key] = CallbackEntry(callback, this.contract)
        val pendingValues = this.registry.pendingValues
        // The check uses containsKey, not the result of get, so a pending value that is itself
        // null is still removed and delivered.
        if (pendingValues.containsKey(this.key)) {
            val value = pendingValues.get(this.key)
            pendingValues.remove(this.key)
            callback(value)
        }

        // A raw saved result is turned into a value by the contract's parseResult, using its
        // result code and data. When no SavedResult is stored, nothing happens.
        when (val savedResult = savedState.getParcelable<SavedResult?>(this.key)) {
            null -> {}
            else -> {
                savedState.remove(this.key)
                callback(this.contract.parseResult(savedResult.resultCode, savedResult.data))
            }
        }

        this.owner.callback = ResultDisposer(this.registry, this.key, this.contract, 1)

        return EffectDisposer(this.owner, 0)
    }
}
