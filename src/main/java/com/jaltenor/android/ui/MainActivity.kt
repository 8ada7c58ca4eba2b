/*
 * Hosts the VPN screen. It obtains the shared view model and gives it a callback that launches the
 * system permission intent through an activity-result launcher. It then renders a tablet or phone
 * layout based on window width. The launcher's result either starts the selected config or clears
 * the connecting flag.
 */
package com.jaltenor.android.ui

import android.app.Activity
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.window.core.layout.WindowWidthSizeClass
import app.ui.VpnViewModel

class MainActivity : ComponentActivity() {
    private val viewModel: VpnViewModel by viewModels()
    val viewModelValue: VpnViewModel get() = viewModel
    /**
     * Registered as a property initializer, so registration happens before the activity reaches
     * STARTED, which the registry requires.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // On approval, start the VPN with the selected config. If no config matches the
            // selected id, nothing happens.
            val currentConfig = viewModel.configs.firstOrNull { it.id == viewModel.selectedId }
            if (currentConfig != null) viewModel.startVpn(this, currentConfig)
        } else viewModel.connecting.value = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Must run after the launcher exists; the view model only stores the lambda and calls it
        // later.
        viewModel.setPermissionCallback { intent -> launcher.launch(intent) }
        setContent {
            val adaptiveInfo = currentWindowAdaptiveInfo()
            // Any width class other than compact, such as medium or expanded, selects the tablet
            // layout.
            val isWide = adaptiveInfo.windowSizeClass.windowWidthSizeClass != WindowWidthSizeClass.COMPACT
            JalteNorMesh {
                if (isWide) TabletLayout(viewModel) else PhoneLayout(viewModel)
            }
        }
    }
}
