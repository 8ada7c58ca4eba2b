package functions

/** A task with no arguments, run by app.thread.TaskThread. */
fun interface ComposableFunction0 {
    fun invoke()
}
