/*
 * Finds the regex match that follows a given MatcherMatchResult by making a fresh Matcher from the
 * same pattern and searching from where the previous match ended. It returns null when no further
 * match exists.
 */
package app.regex

class MatchNextFunction : (MatcherMatchResult) -> MatcherMatchResult? {
    override fun invoke(previous: MatcherMatchResult): MatcherMatchResult? {
        val input = previous.input
        val matcher = previous.matcher
        // Step past an empty match so the next search makes progress.
        val start = if (matcher.end() == matcher.start()) matcher.end() + 1 else matcher.end()
        // For input "ab" with an empty match at 2, start is 3, which is past length 2, so the
        // result is null before find could throw.
        if (start <= input.length) {
            val nextMatch = previous.matcher.pattern().matcher(input)
            if (nextMatch.find(start)) {
                return MatcherMatchResult(nextMatch, input)
            }
        }
        return null
    }

    companion object {
        val NEXT = MatchNextFunction()
    }
}
