/*
 * Zero-argument factory whose index picks its output. Index 0 gives a new random UUID string on
 * each call, and every other index gives null.
 */
package app.compose

import java.util.UUID

class UuidGenerator(private val index: Int) : () -> Any? {
    override fun invoke(): Any? = when (this.index) {
        0 -> UUID.randomUUID().toString()
        1 -> null
        else -> null
    }

    companion object {
        val UUID_GENERATOR = UuidGenerator(0)
        val NULL_GENERATOR = UuidGenerator(1)
        val OTHER_NULL_GENERATOR = UuidGenerator(2)
    }
}
