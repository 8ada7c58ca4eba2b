/*
 * Tests the latency run, the live stats panel, and the ping and speed formatting. The latency test
 * imports three loopback servers: one accepts, one refuses and one never answers, and each card's
 * result is checked. The stats test points the address page at a local HTTP server and connects.
 * It then sends traffic through the core's SOCKS port to a local echo server and waits for the
 * address, elapsed time and both rates to show. The last test renders ServerCard on its own in a
 * bare activity to read the text colors at each band edge.
 */
package com.jaltenor.android.ui

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.TextLayoutResult
import app.ui.components.ServerCard
import app.ui.components.formatSpeed
import app.ui.components.pingBadColor
import app.ui.components.pingGoodColor
import app.ui.components.pingMediumColor
import com.jaltenor.android.AppTest
import com.jaltenor.android.TestHost
import com.jaltenor.android.data.VlessConfig
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.DataInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import kotlin.concurrent.thread

class LatencyStatsTest : AppTest() {
    /**
     * Moves the main looper clock forward 100 ms, so timers that post once a second advance while
     * the test polls.
     */
    private fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    @Test
    fun latencyTestShowsEachServersConnectTime() {
        val viewModel = launch().get().viewModelValue
        importLink(serverLink(localServer().localPort, "Open"))
        importLink(serverLink(localServer().apply { close() }.localPort, "Closed"))
        // A listener whose accept queue is full: connects to it hang until the 5 s timeout.
        val silent = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        // These connects are never accepted and fill the backlog of 1. Their failures after 200 ms
        // are ignored.
        repeat(3) { runCatching { Socket().connect(silent.localSocketAddress, 200) } }
        importLink(serverLink(silent.localPort, "Silent"))
        compose.onNodeWithText("Latency").performClick()
        waitForText("Testing...")
        // An exact Latency label means the button has come back, so the run has ended.
        waitForText("Latency", substring = false)
        // Closed and Silent must both show timeout. useUnmergedTree finds the badge text inside
        // the merged cards.
        assertEquals(2, compose.onAllNodesWithText("timeout", useUnmergedTree = true).fetchSemanticsNodes().size)
        val open = viewModel.configs.first { it.name == "Open" }.id
        // The Open card must show the measured value; for a ping of 3 the text is 3ms.
        compose.onNode(hasText("Open") and hasText("${viewModel.pingResults[open]}ms")).assertExists()
    }

    @Test
    fun statsPanelShowsAddressTimeAndSpeedsWhileConnected() {
        val page = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        page.createContext("/") { exchange ->
            val body = exchange.remoteAddress.address.hostAddress.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        page.start()
        // Written before launch, so the app fetches its external address from the local page.
        TestHost.app.getSharedPreferences("shadow_vpn_prefs", 0).edit()
            .putString("address_page_url", "http://127.0.0.1:${page.address.port}/").commit()
        val echo = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        // Accepts one connection and copies its bytes back until the client closes it.
        thread(isDaemon = true) { echo.accept().use { it.getInputStream().copyTo(it.getOutputStream()) } }

        val viewModel = launch().get().viewModelValue
        importLink(serverLink(localServer().localPort, "Local"))
        select(viewModel, "Local")
        connect()
        waitForText("...", substring = false)
        // Passes only when the page's answer and at least 2 seconds of connection time are both in
        // the stats.
        try { waitFor { tick(); viewModel.stats.externalIp == "127.0.0.1" && viewModel.stats.connectionTime >= 2 } } catch (e: Exception) { throw e }
        compose.onNodeWithText("127.0.0.1").assertExists()
        // The time text is zero-padded; 2 seconds shows as 00:00:02.
        waitFor { compose.onAllNodesWithText("00:00:0${viewModel.stats.connectionTime}").fetchSemanticsNodes().isNotEmpty() }

        // 4 KB each way through the core's SOCKS port to a local echo server
        Socket("127.0.0.1", VlessConfig.SOCKS_PORT).use { socks ->
            val out = socks.getOutputStream()
            val input = DataInputStream(socks.getInputStream())
            out.write(byteArrayOf(5, 1, 0))
            // Each reply is read in full before the next write, so the 4096 bytes go out only once
            // the tunnel to the echo server is up.
            input.readFully(ByteArray(2))
            // The port is sent high byte first. For port 40000, shr 8 gives 156, and toByte keeps
            // the low 8 bits, 64.
            out.write(byteArrayOf(5, 1, 0, 1, 127, 0, 0, 1, (echo.localPort shr 8).toByte(), echo.localPort.toByte()))
            input.readFully(ByteArray(10))
            // The same 4096 bytes travel both ways. If they all fall in one second, formatSpeed
            // shows them as 4 KB/s.
            out.write(ByteArray(4096) { it.toByte() })
            input.readFully(ByteArray(4096))
        }
        // Each rate shows for one second; upload and download may land in different seconds.
        var up = false
        var down = false
        var shown = false
        waitFor {
            tick()
            // Each flag stays true once seen, because a rate can drop back to 0 between polls.
            up = up || viewModel.stats.uploadSpeed > 0
            down = down || viewModel.stats.downloadSpeed > 0
            shown = shown || compose.onAllNodesWithText("4 KB/s").fetchSemanticsNodes().isNotEmpty()
            up && down && shown
        }
        // This local traffic must also appear in the activity log as a [BYPASS] entry.
        waitForText("[BYPASS]")

        compose.onNodeWithText("Disconnect").performClick()
        // Disconnect must clear the external address back to empty.
        waitFor { viewModel.stats.externalIp == "" }
        page.stop(0)
    }

    @Test
    fun pingBandsAndSpeedUnitsChangeAtTheirEdges() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val config = VlessConfig.fromLink(serverLink(1, "Card"))!!
        // -1 stands for no result. The other values sit on both sides of each band edge: 299 and
        // 300, then 499 and 500.
        val pings = listOf(-1L, 299L, 300L, 499L, 500L)
        activity.setContent { Column { pings.forEach { ServerCard(config, false, {}, {}, it) } } }
        fun colorOf(text: String): Color {
            val results = ArrayList<TextLayoutResult>()
            // GetTextLayoutResult fills the list with the laid-out text, whose style holds the
            // color actually drawn.
            compose.onNodeWithText(text, useUnmergedTree = true).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(results)
            return results[0].layoutInput.style.color
        }
        assertEquals(pingBadColor, colorOf("timeout"))
        // The bands: below 300 is good, 300 to 499 is medium, and 500 and above, like -1 shown as
        // timeout, is bad.
        assertEquals(pingGoodColor, colorOf("299ms"))
        assertEquals(pingMediumColor, colorOf("300ms"))
        assertEquals(pingMediumColor, colorOf("499ms"))
        assertEquals(pingBadColor, colorOf("500ms"))

        // Units change at 1024. 1023 stays in B/s, 1024 is 1 KB/s, 1048575 rounds down to 1023
        // KB/s, and 1048576 is 1.0 MB/s.
        assertEquals("1023 B/s", formatSpeed(1023))
        assertEquals("1 KB/s", formatSpeed(1024))
        assertEquals("1023 KB/s", formatSpeed(1048575))
        // Built with String.format, so the expected decimal separator follows the same locale
        // rules as the output.
        assertEquals(String.format("%.1f MB/s", 1.0), formatSpeed(1048576))
    }
}
