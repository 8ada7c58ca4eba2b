/*
 * Renders one server-list row: it takes the config at index, marks it selected when its id equals
 * the view model's selected id, and gives ServerCard that id's latest ping.
 */
package app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.ui.components.ServerCard
import com.jaltenor.android.data.VlessConfig

@Composable
fun LazyItemScope.ConfigListItem(
    configs: List<VlessConfig>,
    viewModel: VpnViewModel,
    selectedState: MutableState<*>,
    index: Int
) {
    val config = configs[index]
    val isSelected = config.id == viewModel.selectedId
    // Keyed remember rebuilds each callback only when its keys change.
    val onClick = remember(viewModel, config) { ConfigActionLambda(viewModel, config) }
    val onEdit = remember(config) { ConfigActionLambda(config, selectedState) }
    ServerCard(
        config = config,
        isSelected = isSelected,
        onClick = onClick,
        onEdit = onEdit,
        pingMs = viewModel.pingResults[config.id]
    )
}
