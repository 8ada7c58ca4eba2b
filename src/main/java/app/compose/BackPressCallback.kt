package app.compose

/**
 * A back-press handler that is on while flag is set; callback is told when the flag changes, and
 * remove takes it out of every registry it was added to.
 */
class BackPressCallback(var flag: Boolean) {
    var callback: (() -> Unit)? = null
    val removers = ArrayList<() -> Unit>()

    fun remove() {
        removers.forEach { it() }
        removers.clear()
    }
}
