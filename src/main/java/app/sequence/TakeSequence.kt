/*
 * Limits a sequence to its first count elements, leaving iteration to TakeIterator.
 */
package app.sequence


class TakeSequence<T>(val sequence: Sequence<T>, val count: Int) : Sequence<T>, TruncatableSequence<T> {
    init { require(count >= 0) { "count must be non-negative, but was $count." } }

    /**
     * For a count of 5, take(3) gives TakeSequence(sequence, 3), while take(7) returns this.
     */
    override fun take(n: Int): Sequence<T> = if (n >= count) this else TakeSequence(sequence, n)
    override fun iterator(): Iterator<T> = TakeIterator(this)
}
