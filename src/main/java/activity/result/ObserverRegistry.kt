package activity.result

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.compose.RestartScopeUpdater

/** The back-press handlers of live lifecycle owners, newest last. */
class ObserverRegistry {
    val updaters = ArrayList<RestartScopeUpdater>()

    /** Adds updater while owner lives; it leaves when owner is destroyed or it is removed. */
    fun add(owner: LifecycleOwner, updater: RestartScopeUpdater) {
        val lifecycle = owner.lifecycle
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) return
        updaters.add(updater)
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) updater.remove()
        }
        lifecycle.addObserver(observer)
        updater.removers.add {
            updaters.remove(updater)
            lifecycle.removeObserver(observer)
        }
    }
}
