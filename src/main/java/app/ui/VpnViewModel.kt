/*
 * Holds the Compose state of the VPN screen and connects it to ShadowVpnService. On creation it
 * launches two ServerProbeTask coroutines and binds the service. Once the service is bound, its
 * "state" and "log" events update connected, connecting, stats and logs. A CONNECTED state starts
 * the stats probes, and DISCONNECTED or ERROR stops them. toggleVpn either stops a running VPN or
 * gets VPN permission before startVpn sends an ACTION_START intent with the selected config.
 * onCleared cancels the ping job and unbinds the service.
 */
package app.ui

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.VpnService
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ui.components.StatsData
import com.jaltenor.android.JalteNorApp
import com.jaltenor.android.core.ShadowVpnService
import com.jaltenor.android.data.LogEntry
import com.jaltenor.android.data.ServerRepository
import com.jaltenor.android.data.VlessConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VpnViewModel : ViewModel() {
    val repository = ServerRepository(JalteNorApp.instance)

    var configs by mutableStateOf<List<VlessConfig>>(emptyList())
    var selectedId by mutableStateOf<String?>(null)
    private val connected = mutableStateOf(false)
    val connecting = mutableStateOf(false)
    private val loading = mutableStateOf(false)
    val logs = mutableStateListOf<LogEntry>()
    var stats by mutableStateOf(StatsData())

    private var serverAddress = ""
    var connectedSince = 0L
    private var pingJob: Job? = null
    var reconnecting by mutableStateOf(false)
    private val autoConnect = mutableStateOf(false)
    var pendingConfigId by mutableStateOf<String?>(null)
    var pingResults by mutableStateOf<Map<String, Long>>(emptyMap())
    val testing = mutableStateOf(false)

    val isConnected: Boolean get() = connected.value
    val isTesting: Boolean get() = testing.value

    private val mainHandler = Handler(Looper.getMainLooper())
    var vpnService: ShadowVpnService? = null
    private var bound = false

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val binder = service as ShadowVpnService.LocalBinder
            vpnService = binder.getService()
            vpnService?.trafficListener = trafficStatsListener(this@VpnViewModel)
            vpnService?.on("state") { state ->
                connecting.value = false
                // Any state other than CONNECTED sets connected to false. Only DISCONNECTED and
                // ERROR also clear the IP and stop the stats; other states leave the stats
                // running.
                connected.value = state == "CONNECTED"
                if (state == "CONNECTED") {
                    startStats()
                } else if (state == "DISCONNECTED" || state == "ERROR") {
                    stats = stats.copy(externalIp = "")
                    stopStats()
                }
            }
            vpnService?.on("log") { message ->
                logs.add(message as LogEntry)
            }
            // Reads the current status directly instead of waiting for the next state event, and
            // starts the stats at once if the service is already connected.
            connected.value = vpnService?.isConnected == true
            if (connected.value) startStats()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            vpnService = null
        }
    }

    init {
        viewModelScope.launch {
            ServerProbeTask(this@VpnViewModel, 0).run()
        }
        viewModelScope.launch {
            ServerProbeTask(this@VpnViewModel, 1).run()
        }

        val intent = Intent(JalteNorApp.instance, ShadowVpnService::class.java)
        // bound records whether bindService succeeded, so onCleared unbinds only in that case.
        bound = JalteNorApp.instance.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }


    private fun startStats() {
        // Uses the start time of the service when it is set, so elapsed time counts from when the
        // service started. A value of 0 means unset and falls back to now.
        connectedSince = vpnService?.startTime?.takeIf { it != 0L } ?: System.currentTimeMillis()
        stats = stats.copy(externalIp = "...")
        viewModelScope.launch {
            ServerProbeTask(this@VpnViewModel, 2).run()
        }

        // Only the kind-3 task is kept in pingJob, so stopStats cancels it. The kind-2 task
        // launched above is not tracked.
        pingJob = viewModelScope.launch {
            ServerProbeTask(this@VpnViewModel, 3).run()
        }
    }

    private fun stopStats() {
        pingJob?.cancel()
        pingJob = null
        connectedSince = 0L
    }

    override fun onCleared() {
        stopStats()
        if (bound) {
            try {
                // unbindService throws if the connection is not registered. Any exception is
                // ignored so that clearing can finish.
                JalteNorApp.instance.unbindService(serviceConnection)
            } catch (_: Exception) {
            }
        }
    }

    fun toggleVpn(context: Context) {
        // Does nothing when no config matches selectedId, which includes the case where selectedId
        // is null.
        val config = configs.find { it.id == selectedId } ?: return
        if (isConnected) {
            vpnService?.stopVpn()
        } else {
            // connecting is set before the permission check. In this class it is cleared only by a
            // later state event from the service.
            connecting.value = true
            // VpnService.prepare returns an Intent when the user has not yet granted VPN
            // permission, and null when permission is already granted.
            val intent = VpnService.prepare(context)
            if (intent != null) {
                // If no callback is registered, the request is dropped and startVpn is not called.
                permissionCallback?.invoke(intent)
            } else {
                startVpn(context, config)
            }
        }
    }

    private var permissionCallback: ((Intent) -> Unit)? = null

    fun setPermissionCallback(callback: (Intent) -> Unit) {
        permissionCallback = callback
    }

    /** TCP connect time to host:port in ms, -1 when it fails; measured off the main thread. */
    suspend fun measurePing(host: String, port: Int): Long =
        withContext(Dispatchers.IO) { ServerProbeTask(host, port).run() as Long }

    fun startVpn(context: Context, config: VlessConfig) {
        val configJson = config.toXrayJson()
        serverAddress = config.address
        val intent = Intent(context, ShadowVpnService::class.java).apply {
            action = ShadowVpnService.ACTION_START
            putExtra("config_json", configJson)
            putExtra("config_name", config.name)
        }
        context.startForegroundService(intent)
    }

}
