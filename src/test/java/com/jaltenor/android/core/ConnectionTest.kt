/*
 * Drives the connection flows end to end, using the UI, the real bound service and a local TCP
 * listener that stands in for a server. It covers connect and disconnect, a refused permission, a
 * failed connect, a start from the saved server and switching servers. It also checks that the
 * home-screen widget follows the state the service reports. A test imports a link through the
 * clipboard, selects it and presses Connect; because service starts are only queued, deliverStarts
 * must follow before the service acts.
 */
package com.jaltenor.android.core

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.jaltenor.android.AppTest
import com.jaltenor.android.TestHost
import com.jaltenor.android.ui.MainActivity
import com.jaltenor.android.widget.ShadowWidgetProvider
import com.jaltenor.vpn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class ConnectionTest : AppTest() {
    @Test
    fun connectAndDisconnectThroughTheService() {
        val viewModel = launch().get().viewModelValue
        importLink(serverLink(localServer().localPort, "Local"))
        select(viewModel, "Local")
        connect()
        // startTime must be set once connected, and the final assertion checks it goes back to 0
        // after disconnecting.
        assertTrue(service.isConnected && service.startTime > 0)
        waitForText("Connected to Local")
        // 10808 is the core's SOCKS inbound port, the same one VlessConfigTest checks.
        waitForText("listening TCP on 127.0.0.1:10808")
        compose.onNodeWithText("Disconnect").performClick()
        // An exact match, so Disconnect and Connecting... do not count.
        waitForText("Connect", substring = false)
        assertTrue(!service.isConnected && service.startTime == 0L)
    }

    @Test
    fun refusedPermissionBringsConnectBack() {
        val controller = launch()
        val viewModel = controller.get().viewModelValue
        importLink(serverLink(localServer().localPort, "Local"))
        select(viewModel, "Local")
        val consent = Intent("com.android.vpndialogs.ConfirmDialog")
        // From now on prepare() returns a consent intent, so Connect must ask the user first.
        org.robolectric.shadows.ShadowVpnService.setPrepareResult(consent)
        compose.onNodeWithText("Connect").performClick()
        waitForText("Connecting...")
        // Answers the consent request with RESULT_CANCELED, as a user who refused it would.
        shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        waitForText("Connect", substring = false)
        // Drains every queued service start and requires all of them to have no action, so nothing
        // was started with START after the refusal.
        assertTrue(generateSequence { shadowOf(TestHost.app).nextStartedService }.none { it.action != null })
    }

    @Test
    fun unreachableServerGivesAnErrorAndNothingKeepsRunning() {
        val viewModel = launch().get().viewModelValue
        // The port was bound and then freed, so nothing listens on it and connects are refused.
        val closed = localServer().apply { close() }.localPort
        importLink(serverLink(closed, "Gone"))
        select(viewModel, "Gone")
        compose.onNodeWithText("Connect").performClick()
        compose.waitForIdle()
        TestHost.deliverStarts(service)
        waitForText("Connection failed")
        // The failure must also appear in the activity log as an [ERROR] entry.
        waitForText("[ERROR] ")
        waitForText("Connect", substring = false)
        assertTrue(!service.isConnected)
    }

    @Test
    fun startWithoutExtrasUsesTheLastSelectedServer() {
        val viewModel = launch().get().viewModelValue
        importLink(serverLink(localServer().localPort, "Saved"))
        select(viewModel, "Saved")
        // The service reads the last server from SharedPreferences, so the test waits until the
        // selection has written last_config_json.
        TestHost.idleUntil { TestHost.app.getSharedPreferences("shadow_vpn_prefs", 0).contains("last_config_json") }
        // The intent carries only the action, with no server in its extras.
        service.onStartCommand(Intent(TestHost.app, ShadowVpnService::class.java).setAction("com.jaltenor.android.START"), 0, 1)
        waitForText("Connected to Saved")
        waitForText("Disconnect")
    }

    @Test
    fun selectingAnotherServerWhileConnectedSwitchesTheTunnel() {
        val viewModel = launch().get().viewModelValue
        importLink(serverLink(localServer().localPort, "First"))
        importLink(serverLink(localServer().localPort, "Second"))
        select(viewModel, "First")
        connect()
        // Taken after connecting, so connectedSince >= before shows the switch restarted the
        // connection clock.
        val before = System.currentTimeMillis()
        compose.onNodeWithText("Second").performClick()
        waitFor {
            // Moves the main looper clock forward 100 ms each round, so delayed work posted during
            // the switch can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            viewModel.logs.any { it.message == "Switched to Second" } && !viewModel.connecting.value
        }
        assertTrue(service.isConnected && viewModel.connectedSince >= before)
    }

    @Test
    fun widgetShowsTheStateTheServiceSends() {
        val viewModel = launch().get().viewModelValue
        val widgets = shadowOf(AppWidgetManager.getInstance(TestHost.app))
        val id = widgets.createWidget(ShadowWidgetProvider::class.java, R.layout.widget_layout)
        fun status() = widgets.getViewFor(id)!!.findViewById<TextView>(R.id.widget_status)!!.text.toString()
        assertEquals("Tap to refresh...", status())
        // The widget's status changes only after the queued start intents have been handed to the
        // service.
        TestHost.deliverStarts(service)
        TestHost.idleUntil { status() == "Disconnected" }

        importLink(serverLink(localServer().localPort, "Local"))
        select(viewModel, "Local")
        connect()
        TestHost.idleUntil { status() == "Connected" }
        // Tapping the widget root puts the placeholder text back. The status returns to Connected
        // only after the next deliverStarts.
        widgets.getViewFor(id)!!.findViewById<android.view.View>(R.id.widget_root)!!.performClick()
        TestHost.idleUntil { status() == "Tap to refresh..." }
        TestHost.deliverStarts(service)
        TestHost.idleUntil { status() == "Connected" }
        compose.onNodeWithText("Disconnect").performClick()
        TestHost.idleUntil { status() == "Disconnected" }
    }
}
