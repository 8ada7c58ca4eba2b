/*
 * Looks up Throwable's one-argument addSuppressed method by reflection, once, on first access; the
 * field stays null if no public method matches.
 */
package reflect.throwable

import java.lang.reflect.Method

object SuppressedMethods {
    val addSuppressedMethod: Method?

    init {
        val methods = Throwable::class.java.methods
        addSuppressedMethod = methods.firstOrNull {
            it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
        }
        // The getSuppressed lookup result is not kept
        methods.firstOrNull { it.name == "getSuppressed" }
    }
}
