package app.ui

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewModelScope
import app.console.NetworkConsoleScreen
import app.ui.components.ActivityLog
import app.ui.components.ConnectButton
import app.ui.components.StatsPanel
import com.jaltenor.android.data.VlessConfig
import kotlinx.coroutines.launch

/**
 * The main screen: toolbar, servers, stats, the connect button and the log; one column, or two
 * panes when wide. The console replaces it while open.
 */
@Composable
fun MainScreen(viewModel: VpnViewModel, wide: Boolean = false) {
    val dialogConfig = remember { mutableStateOf<VlessConfig?>(null) }
    var showSettings by remember { mutableStateOf(false) }
    var showConsole by remember { mutableStateOf(false) }
    val context = LocalContext.current

    if (showConsole) {
        val selected = viewModel.configs.firstOrNull { it.id == viewModel.selectedId }
        NetworkConsoleScreen(
            connected = viewModel.isConnected,
            connectedName = selected?.name,
            connectedAddr = selected?.let { "${it.address}:${it.port}" },
            entries = viewModel.logs,
            uploadSpeed = viewModel.stats.uploadSpeed,
            downloadSpeed = viewModel.stats.downloadSpeed,
            rttMs = viewModel.stats.ping,
            onClose = { showConsole = false }
        )
        return
    }

    val toolbar: @Composable () -> Unit = {
        Toolbar(viewModel, onConsole = { showConsole = true }, onSettings = { showSettings = true })
    }
    val servers: @Composable ColumnScope.() -> Unit = {
        val configs = viewModel.configs
        LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
            items(configs.size) { index -> ConfigListItem(configs, viewModel, dialogConfig, index) }
        }
    }
    val controls: @Composable ColumnScope.() -> Unit = {
        StatsPanel(viewModel.stats, Modifier.padding(vertical = 8.dp))
        ConnectButton(
            connected = viewModel.isConnected,
            connecting = viewModel.connecting.value,
            onClick = { viewModel.toggleVpn(context) }
        )
        ActivityLog(viewModel.logs, Modifier.padding(top = 12.dp))
    }

    val padded = Modifier.fillMaxSize().safeDrawingPadding().padding(16.dp)
    if (wide) {
        Row(modifier = padded, horizontalArrangement = Arrangement.spacedBy(24.dp)) {
            Column(Modifier.weight(1f)) { toolbar(); servers() }
            Column(Modifier.weight(1f)) { controls() }
        }
    } else {
        Column(modifier = padded) { toolbar(); servers(); controls() }
    }

    dialogConfig.value?.let { config -> ServerDialog(config, viewModel) { dialogConfig.value = null } }
    if (showSettings) {
        Dialog(onDismissRequest = { showSettings = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            UiLambda({ showSettings = false }, 0).invoke(null, null)
        }
    }
}

@Composable
private fun Toolbar(viewModel: VpnViewModel, onConsole: () -> Unit, onSettings: () -> Unit) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    Text("JalteNor", fontSize = 20.sp, fontWeight = FontWeight.Bold)
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        TextButton(onClick = {
            // Adds the vless:// link on the clipboard as a server
            val text = clipboard.getText()?.text?.trim().orEmpty()
            val config = VlessConfig.fromLink(text)
            if (config == null) {
                val message = if (text.isEmpty()) "Clipboard is empty" else "Not a vless:// link"
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            } else {
                viewModel.viewModelScope.launch { ServerActionCoroutine(viewModel, config, 0).invoke(this) }
            }
        }) { Text("Import") }
        TextButton(onClick = {
            if (!viewModel.isTesting) {
                viewModel.testing.value = true
                viewModel.viewModelScope.launch { viewModel.pingAll(context, false) }
            }
        }) { UiLambda(viewModel, 1).invoke(null, null) }
        TextButton(onClick = onConsole) { Text("Console") }
        TextButton(onClick = onSettings) { Text("Settings") }
    }
}
