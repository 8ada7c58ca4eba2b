package app.ui

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import com.jaltenor.android.data.VlessConfig
import kotlinx.coroutines.launch

/**
 * A server card's actions: made with the view model it selects the server (ServerSwitchTask kind
 * 0); made with the dialog state it opens that server's dialog.
 */
class ConfigActionLambda private constructor(
    private val viewModel: VpnViewModel?,
    private val config: VlessConfig,
    private val selectedState: MutableState<Any?>?
) : () -> Unit {
    constructor(viewModel: VpnViewModel, config: VlessConfig) : this(viewModel, config, null)

    @Suppress("UNCHECKED_CAST")
    constructor(config: VlessConfig, selectedState: MutableState<*>) : this(null, config, selectedState as MutableState<Any?>)

    override fun invoke() {
        if (viewModel != null) {
            viewModel.viewModelScope.launch { ServerSwitchTask(viewModel, config.id, 0).run(this) }
        } else {
            selectedState?.value = config
        }
    }
}
