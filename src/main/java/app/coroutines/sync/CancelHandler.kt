/*
 * Cancellation handler that always releases its CancellableWaiter. Index 0 releases directly, and
 * any other index first clears the owner field through ownerUpdater.
 */
package app.coroutines.sync

class CancelHandler(
    private val owner: CancellableWaiter,
    segment: WaiterContinuation,
    private val index: Int
) : (Throwable?) -> Unit {
    override fun invoke(cancel: Throwable?) {
        when (this.index) {
            0 -> this.owner.release(null)
            else -> {
                // Clears the owner before releasing.
                CancellableWaiter.ownerUpdater.set(this.owner, null)
                this.owner.release(null)
            }
        }
    }
}
