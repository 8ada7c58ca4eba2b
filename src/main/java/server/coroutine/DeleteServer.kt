/*
 * A stop happens only when both checks hold, and removal then runs every time, after any stop
 * request.
 */
package server.coroutine

import app.ui.VpnViewModel

// Delete server, stopping the VPN first when that server is the connected one
suspend fun deleteServer(id: String, viewModel: VpnViewModel) {
    if (id == viewModel.selectedId && viewModel.isConnected) {
        // With no service reference, the server is still removed.
        viewModel.vpnService?.stopVpn()
    }
    viewModel.repository.removeServer(id)
}
