package app.regex

import java.util.regex.Matcher

/** A match that the matcher holds, over input. */
class MatcherMatchResult(val matcher: Matcher, val input: CharSequence)
