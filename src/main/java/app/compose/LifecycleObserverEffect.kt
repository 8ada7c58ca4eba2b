/*
 * Disposable effect body that registers a BackPressCallback with an ObserverRegistry for the given
 * lifecycle owner.
 */
package app.compose

import activity.result.ObserverRegistry
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverEffect(
    private val registry: ObserverRegistry,
    private val lifecycleOwner: LifecycleOwner,
    private val observer: BackPressCallback
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(value: DisposableEffectScope): DisposableEffectResult {
        this.registry.add(this.lifecycleOwner, this.observer)

        // The effect's result is an EffectDisposer built from the same observer that was just
        // registered, with index 1.
        return EffectDisposer(this.observer, 1)
    }
}
