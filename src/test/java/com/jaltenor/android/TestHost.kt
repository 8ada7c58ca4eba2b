/*
 * Supplies the scaffolding every app test shares. ShadowVpnBuilder lets VpnService.Builder succeed
 * without a device. TestHost binds and feeds the real service, pumps the main looper, and reads or
 * draws the screen. AppTest is the base class for the tests. Its @Before clears both stores,
 * forces the dark theme, grants VPN consent and binds the service, all before a test launches an
 * activity. Its @After closes the activities, waits for pending DataStore writes and only then
 * destroys the service. Robolectric only records started-service intents, so tests follow UI
 * clicks with deliverStarts.
 */
package com.jaltenor.android

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.ui.VpnViewModel
import androidx.datastore.preferences.core.edit
import app.theme.DarkThemeState
import com.jaltenor.android.data.dataStore
import com.jaltenor.android.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.jaltenor.android.core.ShadowVpnService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.util.UUID
import kotlin.concurrent.thread

/**
 * VpnService.Builder as a host gives it, which Robolectric does not: establish() gets a descriptor,
 * and the address setters (Android-only InetAddress parsing) keep the builder.
 */
@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    /**
     * Robolectric injects the real Builder here, so each setter can return it and the app's
     * chained calls keep going.
     */
    @RealObject
    lateinit var builder: VpnService.Builder

    @Implementation
    fun addAddress(address: String, prefixLength: Int): VpnService.Builder = builder

    @Implementation
    fun addRoute(address: String, prefixLength: Int): VpnService.Builder = builder

    @Implementation
    fun addDnsServer(address: String): VpnService.Builder = builder

    /**
     * Each call creates a new temporary file and opens it read-write, so the app gets a working
     * descriptor without a tun device.
     */
    @Implementation
    fun establish(): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
}

/** The host's part, which Robolectric leaves to the caller: the real service behind bind and start. */
object TestHost {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Makes the app's bindService reach a real ShadowVpnService. */
    fun bindService(): ShadowVpnService {
        // Built through Robolectric so the service's onCreate has run before anything binds to it.
        val service = Robolectric.buildService(ShadowVpnService::class.java).create().get()
        val binder = service.onBind(Intent(app, ShadowVpnService::class.java))
        // After this, any bindService call from the app that names ShadowVpnService receives this
        // binder. It must run before an activity is built, or the view model's bind finds no
        // service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ShadowVpnService::class.java), binder)
        return service
    }

    /** Hands every service intent the app started to the service, as the system would. */
    fun deliverStarts(service: ShadowVpnService) {
        // Drains the recorded start queue, passing each intent with flags 0 and start id 1. It
        // returns when nextStartedService gives null, so intents queued while an earlier one is
        // handled are delivered too.
        while (true) service.onStartCommand(shadowOf(app).nextStartedService ?: return, 0, 1)
    }

    fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        // Each round runs all due main-looper work, then tests the condition, then sleeps 20 ms so
        // background threads can progress. The condition is therefore always checked at least
        // once, and again after the last idle, before check throws IllegalStateException.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    /** The texts of every Compose node on the activity's screen, in order. */
    fun screenTexts(activity: Activity): List<String> {
        // Walks the view tree depth-first and reads the unmerged semantics tree of every Compose
        // root. Texts inside merged nodes, such as button labels, are therefore listed one by one,
        // and a node holding several Text values adds all of them.
        val texts = ArrayList<String>()
        fun collect(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts.add(it.text) }
            node.children.forEach(::collect)
        }
        fun visit(view: View) {
            if (view is RootForTest) collect(view.semanticsOwner.unmergedRootSemanticsNode)
            if (view is ViewGroup) for (i in 0 until view.childCount) visit(view.getChildAt(i))
        }
        visit(activity.window.decorView)
        return texts
    }

    /** What the view shows, drawn as native graphics would (needs @GraphicsMode(NATIVE)). */
    fun render(view: View): Bitmap =
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    fun screenshot(view: View, file: File) {
        // Missing folders are created first, so a fresh target directory works. PNG is lossless,
        // so the quality value 100 has no effect.
        file.parentFile?.mkdirs()
        file.outputStream().use { render(view).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/** A test that runs the app as a user would: clean storage, the real service bound, MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class], qualifiers = "w411dp-h891dp")
abstract class AppTest {
    /**
     * The empty rule launches nothing itself. Tests start MainActivity through launch(), and the
     * rule finds its Compose content and waits for idle.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    lateinit var service: ShadowVpnService

    @Before
    fun cleanStart() {
        // Runs blocking, so the store is already empty when the service binds or an activity first
        // reads it.
        runBlocking { TestHost.app.dataStore.edit { it.clear() } }
        // commit writes synchronously, so the cleared preferences are in place before the next
        // step.
        TestHost.app.getSharedPreferences("shadow_vpn_prefs", 0).edit().clear().commit()
        // DarkThemeState is global and outlives each test, so it is reset here. ScreensTest's
        // pixel checks expect dark as the starting theme.
        DarkThemeState.isDarkTheme = true
        // The user agreed to the VPN before: prepare() answers null.
        org.robolectric.shadows.ShadowVpnService.setPrepareResult(null)
        service = TestHost.bindService()
    }

    /**
     * Holds every controller from launch(), so tearDown can close the ones a test left open.
     */
    private val launched = ArrayList<ActivityController<MainActivity>>()

    /** Closes what the test opened, so nothing of it runs on into the next test. */
    @After
    fun tearDown() {
        // Activities a test already destroyed, as ServersTest does before a restart, are skipped
        // so destroy is not called twice.
        launched.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        // Order matters: activities end first so they stop asking for work, pending edits then
        // finish, and the service goes last.
        settleStorage()
        service.onDestroy()
    }

    /** Puts text on the clipboard and presses Import, as a user adds a server. */
    fun importLink(text: String?) {
        // A null text clears the clipboard, which lets a test check the empty-clipboard case.
        val clipboard = TestHost.app.getSystemService(ClipboardManager::class.java)!!
        if (text == null) clipboard.clearPrimaryClip() else clipboard.setPrimaryClip(ClipData.newPlainText("link", text))
        compose.onNodeWithText("Import").performClick()
        // The import's DataStore write runs off the main thread. It is settled between two Compose
        // idles: the first lets the click start the write, the second lets the stored list show.
        compose.waitForIdle()
        settleStorage()
        compose.waitForIdle()
    }

    fun select(viewModel: VpnViewModel, name: String) {
        compose.onNodeWithText(name).performClick()
        // first throws NoSuchElementException if no config has that name, so the server must be
        // imported before it is selected.
        waitFor { viewModel.selectedId == viewModel.configs.first { it.name == name }.id }
    }

    /** A vless:// link to a server on this machine; the uuid follows the name, so names tell servers apart. */
    fun serverLink(port: Int, name: String) =
        "vless://${UUID.nameUUIDFromBytes(name.toByteArray())}@127.0.0.1:$port?type=tcp&security=reality&pbk=key&sid=01#$name"

    /** Presses Connect and hands the service the START intent, as the system would. */
    fun connect() {
        compose.onNodeWithText("Connect").performClick()
        compose.waitForIdle()
        TestHost.deliverStarts(service)
        waitForText("Disconnect")
    }

    /** A local TCP listener that stands for a VLESS server: it takes connections and closes them. */
    fun localServer(): ServerSocket {
        // Port 0 lets the system pick a free port, which tests read back through localPort. The
        // listener is bound to loopback only.
        val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        // The thread is a daemon, so it does not keep the JVM alive. Closing the socket makes
        // accept throw, which ends the loop.
        thread(isDaemon = true) { while (true) (try { socket.accept() } catch (_: Exception) { break }).close() }
        return socket
    }

    /**
     * setup() runs the activity through create, start, resume and visible. The controller is
     * recorded before Compose is idled.
     */
    fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { launched.add(it); compose.waitForIdle() }

    /** Runs the main looper and Compose until condition holds. */
    fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) =
        TestHost.idleUntil(timeoutMs) { compose.waitForIdle(); condition() }

    /**
     * With substring true, a node matches when its text contains the given text. Pass false where
     * one label contains another, for example Connect, which is inside Disconnect and
     * Connecting....
     */
    fun waitForText(text: String, substring: Boolean = true, timeoutMs: Long = 10_000) =
        waitFor(timeoutMs) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /** Lets every DataStore edit asked for so far finish: edits run in order, so this one ends last. */
    fun settleStorage() {
        // The empty edit joins the DataStore queue on the IO dispatcher. The main looper keeps
        // being idled while waiting, so edits that need the main thread can also finish.
        val barrier = CoroutineScope(Dispatchers.IO).launch { TestHost.app.dataStore.edit { } }
        TestHost.idleUntil { barrier.isCompleted }
    }
}
