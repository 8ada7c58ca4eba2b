/*
 * Runs one of several suspend jobs, picked by the integer kind fixed at construction. Kinds 0 and
 * 1 feed the repository's server list and selected-id flows into ConfigFlowCollector. Kind 2
 * refreshes the displayed external address once, and kind 3 ticks the connection timer. Any other
 * kind times a TCP connect. Only the connect probe returns a real value; the other branches end by
 * returning Unit.
 */
package app.ui

import app.ui.components.fetchExternalIp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.net.InetSocketAddress
import java.net.Socket

class ServerProbeTask private constructor(
    private val kind: Int,

    private val arg: Any?,

    private val port: Int,
) {
    // Measures the TCP connect time to host:port.
    constructor(host: String, port: Int) : this(4, host, port)

    /**
     * The view-model form leaves port at 0, because only the connect probe reads it.
     */
    constructor(viewModel: VpnViewModel, kind: Int) : this(kind, viewModel, 0)

    suspend fun run(): Any? {
        when (kind) {
            0 -> {
                val viewModel = arg as VpnViewModel
                viewModel.repository.servers.collect(ConfigFlowCollector(viewModel, 0))
            }
            1 -> {
                val viewModel = arg as VpnViewModel
                viewModel.repository.selectedServerId.collect(ConfigFlowCollector(viewModel, 1))
            }
            2 -> {
                val viewModel = arg as VpnViewModel
                // Waits 2 seconds, then runs the lookup on the IO dispatcher before writing it
                // into a copy of stats.
                delay(2_000)
                val real = withContext(Dispatchers.IO) { fetchExternalIp(2) }
                viewModel.stats = viewModel.stats.copy(externalIp = real)
            }
            3 -> {
                val viewModel = arg as VpnViewModel
                // Stops once isConnected reads false, checked before each tick. A connectedSince
                // of 0 or less shows 0 seconds. Example: a session that connected 65 500 ms ago
                // shows 65, by integer division.
                while (true) {
                    if (!viewModel.isConnected) {
                        break
                    }
                    val since = if (viewModel.connectedSince > 0L) (System.currentTimeMillis() - viewModel.connectedSince) / 1_000 else 0L
                    viewModel.stats = viewModel.stats.copy(connectionTime = since)
                    delay(1_000)
                }
            }
            else -> {
                val host = arg as String
                return try {
                    val start = System.currentTimeMillis()
                    val s = Socket()
                    // Uses a 5 000 ms connect timeout. Returns the elapsed wall-clock
                    // milliseconds, or -1 on any exception, including a timeout.
                    s.connect(InetSocketAddress(host, port), 5_000)
                    val end = System.currentTimeMillis()
                    s.close()
                    end - start
                } catch (_: Exception) {
                    -1L
                }
            }
        }
        return Unit
    }
}
