package app.regex

import app.sequence.MatchSequence

/** The matches of a MatchSequence: the first find from its start, then MatchNextFunction.NEXT. */
class MatchIterator(private val source: MatchSequence) : Iterator<MatcherMatchResult> {
    private var next: MatcherMatchResult? = null
    private var started = false

    private fun advance(): MatcherMatchResult? {
        if (!started) {
            started = true
            val matcher = source.pattern.matcher(source.input)
            next = if (matcher.find(source.startIndex)) MatcherMatchResult(matcher, source.input) else null
        }
        return next
    }

    override fun hasNext(): Boolean = advance() != null

    override fun next(): MatcherMatchResult {
        val current = advance() ?: throw NoSuchElementException()
        next = MatchNextFunction.NEXT(current)
        return current
    }
}
