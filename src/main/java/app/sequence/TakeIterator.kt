package app.sequence

/** The first count elements of a TakeSequence's source. */
class TakeIterator<T>(take: TakeSequence<T>) : Iterator<T> {
    private var left = take.count
    private val source = take.sequence.iterator()

    override fun hasNext(): Boolean = left > 0 && source.hasNext()

    override fun next(): T {
        if (left <= 0) throw NoSuchElementException()
        left--
        return source.next()
    }
}
