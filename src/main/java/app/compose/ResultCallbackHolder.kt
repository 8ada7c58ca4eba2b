package app.compose

/** Keeps the callback that undoes a registration when its effect leaves the composition. */
class ResultCallbackHolder {
    var callback: (() -> Unit)? = null
}
