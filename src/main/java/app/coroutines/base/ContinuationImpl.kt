package app.coroutines.base

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** A BaseContinuationImpl that may run in a context of its own instead of its completion's. */
abstract class ContinuationImpl<E>(
    private val ownContext: CoroutineContext?,
    completion: Continuation<Any?>?
) : BaseContinuationImpl(completion) {
    constructor(completion: Continuation<Any?>?) : this(completion?.context, completion)

    override val context: CoroutineContext
        get() = ownContext ?: super.context
}
