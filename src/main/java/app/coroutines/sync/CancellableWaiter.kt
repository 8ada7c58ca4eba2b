package app.coroutines.sync

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/** Waits for one permit on behalf of owner; release hands a permit back. */
class CancellableWaiter {
    @Volatile
    @JvmField
    var owner: Any? = null
    val permits = AtomicInteger(0)

    /** Only the waiting owner may release, or anyone when null is given and no owner is set. */
    fun release(owner: Any?) {
        check(owner === this.owner) { "This waiter is owned by ${this.owner}, not by $owner" }
        permits.incrementAndGet()
    }

    companion object {
        val ownerUpdater: AtomicReferenceFieldUpdater<CancellableWaiter, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(CancellableWaiter::class.java, Any::class.java, "owner")
    }
}

/** The suspended side of a CancellableWaiter, handed to its CancelHandler. */
class WaiterContinuation
