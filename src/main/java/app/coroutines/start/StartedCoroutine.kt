/*
 * Two-step continuation like ScopedCoroutine, built on BaseContinuationImpl and not given a
 * context of its own.
 */
package app.coroutines.start

import app.common.throwOnFailure
import app.coroutines.base.BaseContinuationImpl
import kotlin.coroutines.Continuation

class StartedCoroutine<E>(
    completion: Continuation<E>,
    private val receiver: Continuation<Any?>,
    private val block: (Continuation<Any?>, Continuation<E>) -> Any?
) : BaseContinuationImpl(completion as Continuation<Any?>?) {
    private var state = 0

    override fun invokeSuspend(result: Any?): Any? {
        when (this.state) {
            0 -> {
                // The state moves to 1 before block is called, so a resume after block suspends
                // returns the result, or rethrows a failure.
                this.state = 1
                throwOnFailure(result)
                return this.block(this.receiver, this)
            }
            1 -> {
                this.state = 2
                throwOnFailure(result)
                return result
            }
        }

        error("This coroutine had already completed")
    }
}
