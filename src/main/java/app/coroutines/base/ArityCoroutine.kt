/*
 * Base for suspend lambdas that report a fixed arity through FunctionBase. While no completion is
 * attached, toString renders the lambda itself.
 */
package app.coroutines.base

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class ArityCoroutine<K1>(
    override val arity: Int,
    completion: Continuation<K1>?
) : ContinuationImpl<K1>(completion as Continuation<Any?>?), FunctionBase<Any?> {
    override fun toString(): String =
        if (completion == null) Reflection.renderLambdaToString(this) else super.toString()
}
