/*
 * Boots MainActivity under Robolectric, waits until the first screen has drawn, prints every
 * Compose text between two marker lines, and saves a PNG of the window. The service must be bound
 * before the activity is built, so the app's bind call reaches a real service.
 */
package com.jaltenor.android

import com.jaltenor.android.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app under Robolectric (README: the start command): the host's part only, then prints
 * the screen's texts and writes target/screenshot.png. Not a test; surefire runs it by name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class], qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun start() {
        TestHost.bindService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waiting for the ACTIVITY LOG heading makes sure the first composition exists before
        // texts and pixels are read. idleUntil throws if it has not appeared after ten seconds.
        TestHost.idleUntil { "ACTIVITY LOG" in TestHost.screenTexts(activity) }
        println(TestHost.screenTexts(activity).joinToString("\n", "---- screen ----\n", "\n----------------"))
        // Passing -Dscreenshot=path sets the output file. Without it, the file goes to
        // target/screenshot.png.
        val file = File(System.getProperty("screenshot", "target/screenshot.png"))
        TestHost.screenshot(activity.window.decorView, file)
        println("screenshot: ${file.absolutePath}")
    }
}
