package app.ui

import com.jaltenor.android.data.VlessConfig
import server.coroutine.b_2
import server.coroutine.e0_2
import server.coroutine.f0_2
import server.coroutine.h_2
import server.coroutine.i_2
import kotlinx.coroutines.flow.FlowCollector

class ConfigFlowCollector(@JvmField val owner: Any, @JvmField val kind: Int) : FlowCollector<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        // kind picks the target. 0 stores the config list and 1 stores the selected id, which may
        // be null. Any other kind treats owner as the downstream collector. A value of the wrong
        // type throws ClassCastException.
        when (kind) {
            0 -> (owner as VpnViewModel).configs = value as List<VlessConfig>
            1 -> (owner as VpnViewModel).selectedId = value as String?
            else -> {
                // Unwraps a DataStore state: failures are rethrown, data is passed on
                val collector = owner as FlowCollector<Any?>
                when (val state = value as e0_2) {
                    is i_2 -> throw state.a
                    is h_2 -> throw state.a
                    is b_2 -> collector.emit(state.a)
                    is f0_2 -> error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                    else -> throw NoWhenBranchMatchedException()
                }
            }
        }
    }
}
