package app.sequence

/** A sequence that can give a shorter view of itself. */
interface TruncatableSequence<T> : Sequence<T> {
    fun take(n: Int): Sequence<T>
}
