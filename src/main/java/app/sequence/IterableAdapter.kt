/*
 * Presents a match sequence or one of several array types as an Iterable, choosing the iterator by
 * kind. Any kind outside 0 to 4 takes the DoubleArray branch.
 */
package app.sequence

import app.regex.MatchIterator

class IterableAdapter(private val source: Any, private val kind: Int) : Iterable<Any?> {
    override fun iterator() = when (kind) {
        0 -> MatchIterator(source as MatchSequence)
        1 -> (source as Array<*>).iterator()
        2 -> (source as IntArray).iterator()
        3 -> (source as LongArray).iterator()
        4 -> (source as FloatArray).iterator()
        else -> (source as DoubleArray).iterator()
    }
}
