/*
 * Covers the activity log's level tags, the console screen and its line buffer, theme switching,
 * and the wide layout. Native graphics mode makes render draw real pixels. The theme test samples
 * one point of the window to compare against the surface color tokens.
 */
package com.jaltenor.android.ui

import android.os.Looper
import android.view.View
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.console.ConsoleBuffer
import app.console.ConsoleLevel
import app.theme.ColorTokens
import app.theme.DarkThemeState
import com.jaltenor.android.AppTest
import com.jaltenor.android.TestHost
import com.jaltenor.android.data.LogEntry
import com.jaltenor.android.data.LogLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreensTest : AppTest() {
    @Test
    fun activityLogShowsEachEntryWithItsTag() {
        val viewModel = launch().get().viewModelValue
        waitForText("No activity yet")
        // Adds one entry per LogLevel, named after the level in lowercase; ERROR, for example,
        // gives error line.
        LogLevel.entries.forEach { viewModel.logs.add(LogEntry("10:00:00", "${it.name.lowercase()} line", it)) }
        for (tag in listOf("[INFO] ", "[TRAFFIC] ", "[BYPASS] ", "[WARN] ", "[ERROR] ")) waitForText(tag)
        // A level named IMPORTANT must exist. Its text is checked directly because its tag is not
        // in the list above.
        waitForText("important line")
        // Any entry must replace the empty-log placeholder.
        assertTrue(compose.onAllNodes(androidx.compose.ui.test.hasText("No activity yet")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun consoleReplaysTheLogAndFollowsTheTunnel() {
        val viewModel = launch().get().viewModelValue
        importLink(serverLink(localServer().localPort, "Console Server"))
        select(viewModel, "Console Server")
        connect()

        compose.onNodeWithText("Console").performClick()
        waitForText("Network Console v1.0")
        waitForText("Tunnel active")
        // An exact match, so this console line must be the whole text of its node.
        waitForText("[Info] proxy/socks: listening TCP on 127.0.0.1:10808", substring = false)
        // Stopping from the service side, with no UI action, must still reach the console.
        service.stopVpn()
        waitForText("Tunnel disconnected")
        // A bare START makes the service reconnect to the stored server.
        service.onStartCommand(android.content.Intent(TestHost.app, com.jaltenor.android.core.ShadowVpnService::class.java)
            .setAction("com.jaltenor.android.START"), 0, 1)
        waitForText("Tunnel established")
        waitForText("Connected: Console Server")

        // RESTART must bring back the main screen with its activity log.
        compose.onNodeWithText("RESTART").performClick()
        waitForText("ACTIVITY LOG")
    }

    @Test
    fun consoleBufferKeepsTheNewest500Lines() {
        val buffer = ConsoleBuffer()
        repeat(501) { buffer.append(ConsoleLevel.INFO, "line $it") }
        assertEquals(500, buffer.entries.size)
        assertEquals("line 1", buffer.entries.first().message)
        // The date and time at the start of the message are cut, leaving [Warning] cut, and
        // WARNING maps to WARN.
        buffer.appendEntry(LogEntry("t", "2026/12/16 10:00:00 [Warning] cut", LogLevel.WARNING))
        assertEquals(ConsoleLevel.WARN to "[Warning] cut", buffer.entries.last().let { it.level to it.message })
    }

    /**
     * Samples the center column one third of the way down, where the test expects the surface
     * color to show.
     */
    private fun pixel(view: View): Int = TestHost.render(view).getPixel(view.width / 2, view.height / 3)

    @Test
    fun settingsSwitchRethemesTheWholeScreen() {
        val screen = launch().get().window.decorView
        assertEquals(ColorTokens.DarkSurface.toArgb(), pixel(screen))
        compose.onNodeWithText("Settings").performClick()
        waitForText("Light")
        compose.onNode(isToggleable()).performClick()
        waitFor { !DarkThemeState.isDarkTheme }
        // Lets a second of delayed main-looper work run, so the light theme is fully drawn before
        // sampling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(ColorTokens.LightSurface.toArgb(), pixel(screen))
        compose.onNode(isToggleable()).performClick()
        waitFor { DarkThemeState.isDarkTheme }
        compose.onNodeWithText("Close").performClick()
        waitFor { compose.onAllNodes(androidx.compose.ui.test.hasText("Light")).fetchSemanticsNodes().isEmpty() }
        assertEquals(ColorTokens.DarkSurface.toArgb(), pixel(screen))
    }

    /**
     * These qualifiers replace the class's 411 by 891 dp screen with 1000 by 700 dp.
     */
    @Test
    @Config(qualifiers = "w1000dp-h700dp")
    fun wideScreenShowsServersAndControlsSideBySide() {
        val screen = launch().get().window.decorView
        val half = screen.width / 2f
        val connect = compose.onNodeWithText("Connect").fetchSemanticsNode().boundsInRoot
        val import = compose.onNodeWithText("Import").fetchSemanticsNode().boundsInRoot
        // Connect must sit in the right half and Import in the left, with Connect in the top
        // third.
        assertTrue("$connect", connect.left >= half)
        assertTrue("$import", import.right <= half)
        assertTrue(connect.top < screen.height / 3f)
    }
}
