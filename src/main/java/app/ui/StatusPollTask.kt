/*
 * Polls the external address every 2 seconds, up to 10 times while connected, and writes the final
 * result into the view model's stats.
 */
package app.ui

import app.ui.components.fetchExternalIp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class StatusPollTask(
    private val viewModel: VpnViewModel,
) {
    suspend fun run() {
        val previousIp: String = viewModel.stats.externalIp
        var realIp: String = "..."
        var attempt = 0
        // Polls until the external address differs from the one shown before the switch.
        while (attempt < 10 && viewModel.isConnected) {
            delay(2_000)
            realIp = withContext(Dispatchers.IO) { fetchExternalIp(2) }
            // "Unknown" and "..." count as unresolved. After 10 misses, or if the session is down
            // from the start, the last value (possibly "...") is still written.
            if (realIp != previousIp && realIp != "Unknown" && realIp != "...") {
                break
            }
            attempt++
        }
        viewModel.stats = viewModel.stats.copy(externalIp = realIp)
    }
}
