package app.coroutines.sync

/** Holds a value that reset puts back to the one it started with. */
class StateSetter(private val initial: Any?) {
    var value: Any? = initial

    fun reset() {
        value = initial
    }
}
