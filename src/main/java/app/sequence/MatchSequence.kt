package app.sequence

import app.regex.MatchIterator
import app.regex.MatcherMatchResult
import java.util.regex.Pattern

/** The matches of pattern in input from startIndex on. */
class MatchSequence(val pattern: Pattern, val input: CharSequence, val startIndex: Int = 0) : Sequence<MatcherMatchResult> {
    override fun iterator(): Iterator<MatcherMatchResult> = MatchIterator(this)
}
