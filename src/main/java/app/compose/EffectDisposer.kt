package app.compose

import androidx.compose.runtime.DisposableEffectResult

/**
 * What an effect undoes as it leaves: kind 0 runs the disposer a ResultCallbackHolder keeps, any
 * other kind removes a BackPressCallback from its registries.
 */
class EffectDisposer(private val holder: Any, private val kind: Int) : DisposableEffectResult {
    override fun dispose() {
        when (kind) {
            0 -> (holder as ResultCallbackHolder).callback?.invoke()
            else -> (holder as BackPressCallback).remove()
        }
    }
}
