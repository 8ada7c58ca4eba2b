package app.console

data class ConsoleEntry private constructor(
    val id: Long,
    val timestamp: Long,
    val level: ConsoleLevel,
    val message: String
) {
    /**
     * Takes the next id from IdCounter.counter and current wall-clock milliseconds.
     */
    constructor(level: ConsoleLevel, message: String) :
        this(IdCounter.counter.getAndIncrement(), System.currentTimeMillis(), level, message)
}
