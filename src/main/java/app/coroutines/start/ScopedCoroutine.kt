/*
 * Continuation state machine that calls block once with the receiver and itself, then returns
 * whatever result it is resumed with.
 */
package app.coroutines.start

import app.common.throwOnFailure
import app.coroutines.base.ContinuationImpl
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

class ScopedCoroutine<E>(
    continuable: Continuation<E>,
    context: CoroutineContext,
    private val block: (Continuation<Any?>, Continuation<E>) -> Any?,
    private val receiver: Continuation<Any?>
) : ContinuationImpl<E>(context, continuable as Continuation<Any?>?) {
    /**
     * 0 means block has not run, 1 means waiting for block's result, and any other value means
     * finished. A resume in the finished state throws.
     */
    private var state = 0

    override fun invokeSuspend(previousInvoke: Any?): Any? {
        when (this.state) {
            0 -> {
                // The state advances before block runs, so a later resume with block's result
                // takes the second branch.
                this.state = 1
                throwOnFailure(previousInvoke)
                return this.block(this.receiver, this)
            }
            1 -> {
                this.state = 2
                throwOnFailure(previousInvoke)
                return previousInvoke
            }
        }

        error("This coroutine had already completed")
    }
}
