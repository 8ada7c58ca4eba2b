/*
 * Runs one of two view-model jobs chosen by kind. Kind 0 saves a server and clears the
 * pending-reconnect state, and any other kind pings the server and records the result under its
 * config id.
 */
package app.ui

import com.jaltenor.android.data.VlessConfig
import kotlinx.coroutines.CoroutineScope

class ServerActionCoroutine(
    @JvmField val viewModel: VpnViewModel,
    @JvmField val config: VlessConfig,
    @JvmField val kind: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                viewModel.repository.addServer(config)
                viewModel.pendingConfigId = null
                viewModel.reconnecting = false
            }

            else -> {
                val ping = viewModel.measurePing(config.address, config.port)
                val existing = viewModel.pingResults
                // A new map is always assigned: copying into LinkedHashMap keeps the existing
                // order and overwrites a repeated id in place.
                val newMap = if (existing.isEmpty()) {
                    mapOf(config.id to ping)
                } else {
                    val mutable = LinkedHashMap(existing)
                    mutable[config.id] = ping
                    mutable
                }
                viewModel.pingResults = newMap
            }
        }
    }
}
