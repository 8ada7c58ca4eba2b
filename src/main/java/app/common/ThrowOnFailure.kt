package app.common

/**
 * Rethrows the exception of a failed Result that a continuation was resumed with; any other value
 * passes.
 */
fun throwOnFailure(result: Any?) {
    if (result is Result<*>) result.getOrThrow()
}
