/*
 * Base for two-argument suspend lambdas, whose arity is fixed at 2. While no completion is
 * attached, toString renders the lambda itself.
 */
package app.coroutines.base

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class TwoArgCoroutine<K1, K2>(completion: Continuation<K1>?) : BaseContinuationImpl(completion as Continuation<Any?>?),
    FunctionBase<Any?> {
    override val arity: Int
        get() = 2

    override fun toString(): String =
        if (completion == null) Reflection.renderLambdaToString(this) else super.toString()
}
