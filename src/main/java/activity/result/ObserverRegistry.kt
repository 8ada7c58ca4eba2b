package activity.result

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.compose.BackPressCallback

/** The back-press handlers of live lifecycle owners, newest last. */
class ObserverRegistry {
    val callbacks = ArrayList<BackPressCallback>()

    /** Adds callback while owner lives; it leaves when owner is destroyed or it is removed. */
    fun add(owner: LifecycleOwner, callback: BackPressCallback) {
        val lifecycle = owner.lifecycle
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) return
        callbacks.add(callback)
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) callback.remove()
        }
        lifecycle.addObserver(observer)
        callback.removers.add {
            callbacks.remove(callback)
            lifecycle.removeObserver(observer)
        }
    }
}
