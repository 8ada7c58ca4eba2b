/*
 * Runs ServerActionCoroutine kind 1 for every config at the same time inside one coroutineScope,
 * waits for all of them, clears testing, and then toggles the VPN only if stopAfterPing is set.
 */
package app.ui

import android.content.Context
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

suspend fun VpnViewModel.pingAll(context: Context, stopAfterPing: Boolean) = coroutineScope {
    val jobs = mutableListOf<Job>()
    configs.forEach { config ->
        jobs.add(
            launch {
                ServerActionCoroutine(this@pingAll, config, 1).invoke(this)
            }
        )
    }
    // If any child fails, coroutineScope cancels the others and rethrows, so the steps after this
    // do not run.
    joinAll(*jobs.toTypedArray())
    testing.value = false
    if (stopAfterPing) {
        delay(500)
        toggleVpn(context)
    }
}
