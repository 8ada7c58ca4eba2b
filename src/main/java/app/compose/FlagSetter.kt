/*
 * Callable that writes its fixed flag value into a BackPressCallback and then runs that holder's
 * callback, if there is one.
 */
package app.compose

class FlagSetter(
    private val holder: BackPressCallback,
    private val value: Boolean
) : () -> Unit {
    override fun invoke() {
        this.holder.flag = this.value
        this.holder.callback?.invoke()
    }
}
