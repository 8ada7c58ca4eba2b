/*
 * Runs one of two suspend jobs picked by kind. Kind 0 selects a server by id and saves its Xray
 * JSON and name to shared preferences. If a session is up, it also resets the stats and connection
 * clock, passes the new config to the running service, and starts StatusPollTask. Any other kind
 * treats owner as a FlowCollector and arg as a ChannelFlow, and pumps the flow's channel into the
 * collector within the given scope.
 */
package app.ui

import android.content.Context
import androidx.lifecycle.viewModelScope
import app.ui.components.StatsData
import com.jaltenor.android.JalteNorApp
import com.jaltenor.android.core.ShadowVpnService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.launch

class ServerSwitchTask(
    private val owner: Any?,

    private val arg: Any?,

    private val kind: Int,
) {
    @OptIn(InternalCoroutinesApi::class)
    @Suppress("UNCHECKED_CAST")
    suspend fun run(scope: CoroutineScope): Any? {
        if (kind == 0) {
            val viewModel = owner as VpnViewModel
            val id = arg as String
            viewModel.repository.selectServer(id)
            // The repository selection is already updated at this point. If no config matches the
            // id, nothing is saved and no switch happens.
            val chosen = viewModel.configs.firstOrNull { it.id == id }
            if (chosen != null) {
                JalteNorApp.instance.getSharedPreferences(ShadowVpnService.PREFS, Context.MODE_PRIVATE)
                    .edit()
                    .putString("last_config_json", chosen.toXrayJson())
                    .putString("last_config_name", chosen.name)
                    .apply()
            }
            // The connecting flag stays true across a 300 ms pause before the service call and a
            // 500 ms pause after it. If vpnService is null, the call is skipped, but the stats and
            // clock are still reset.
            if (viewModel.isConnected && chosen != null) {
                viewModel.connecting.value = true
                viewModel.stats = StatsData()
                viewModel.connectedSince = System.currentTimeMillis()
                delay(300)
                viewModel.vpnService?.switchServer(chosen.toXrayJson(), chosen.name)
                delay(500)
                viewModel.connecting.value = false
                // Launched in viewModelScope rather than awaited, so run returns without waiting
                // for the poll, which can take up to ten 2-second waits.
                viewModel.viewModelScope.launch { StatusPollTask(viewModel).run() }
            }
        } else {
            // Forwards everything the channel flow produces in this scope to the collector.
            val collector = owner as FlowCollector<Any?>
            val flow = arg as ChannelFlow<Any?>
            // produceImpl opens the flow's channel in scope, and emitAll drains it until the
            // channel closes.
            collector.emitAll(flow.produceImpl(scope))
        }
        return Unit
    }
}
