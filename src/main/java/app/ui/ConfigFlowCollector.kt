/*
 * Routes flow values by kind. Kind 0 stores a config list on a VpnViewModel owner and kind 1
 * stores its selected id. Any other kind treats the owner as a downstream collector and unwraps
 * DataStore states before forwarding them.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package app.ui

import androidx.datastore.core.Data
import androidx.datastore.core.Final
import androidx.datastore.core.ReadException
import androidx.datastore.core.UnInitialized
import com.jaltenor.android.data.VlessConfig
import kotlinx.coroutines.flow.FlowCollector

class ConfigFlowCollector(@JvmField val owner: Any, @JvmField val kind: Int) : FlowCollector<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        // How owner is cast depends on kind, so a mismatched owner and kind pair fails with
        // ClassCastException.
        when (kind) {
            0 -> (owner as VpnViewModel).configs = value as List<VlessConfig>
            1 -> (owner as VpnViewModel).selectedId = value as String?
            else -> {
                // Unwraps a DataStore state: failures are rethrown, data is passed on
                val collector = owner as FlowCollector<Any?>
                // Only Data reaches the downstream collector, while read and final errors are
                // thrown into the collecting coroutine instead.
                when (val state = value as androidx.datastore.core.State<*>) {
                    is ReadException<*> -> throw state.readException
                    is Final<*> -> throw state.finalException
                    is Data<*> -> collector.emit(state.value)
                    is UnInitialized -> error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                    else -> throw NoWhenBranchMatchedException()
                }
            }
        }
    }
}
