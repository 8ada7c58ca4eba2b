/*
 * Tests the server list. Clipboard import must refuse duplicates and non-links. The selection must
 * be written to shared preferences and restored after a restart. The QR dialog's rendered bitmap
 * is decoded back to the exact link, and Delete then empties the list. LINK_A and LINK_B are also
 * parsed in VlessConfigTest.
 */
package com.jaltenor.android.ui

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import barcode.LuminanceSource
import barcode.MultiFormatReader
import com.google.zxing.BinaryBitmap
import com.google.zxing.common.HybridBinarizer
import com.jaltenor.android.AppTest
import com.jaltenor.android.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Reality over TCP with a flow and a fingerprint. The fragment decodes to the name Server A.
 */
const val LINK_A = "vless://11111111-1111-1111-1111-111111111111@127.0.0.1:9?type=tcp&security=reality" +
    "&sni=example.com&pbk=PUBLICKEY&sid=ab12&fp=chrome&flow=xtls-rprx-vision#Server%20A"
/**
 * TLS over WebSocket. The path %2Fws decodes to /ws.
 */
const val LINK_B = "vless://22222222-2222-2222-2222-222222222222@cdn.example.org:443?type=ws&security=tls" +
    "&sni=cdn.example.org&path=%2Fws&host=cdn.example.org#Server%20B"

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ServersTest : AppTest() {
    @Test
    fun importAddsEachServerOnceAndRefusesOtherText() {
        val viewModel = launch().get().viewModelValue
        importLink(LINK_A)
        importLink(LINK_B)
        waitForText("Server B")
        compose.onNodeWithText("Server A").assertExists()
        compose.onNodeWithText("127.0.0.1:9").assertExists()
        compose.onNodeWithText("TLS / WS").assertExists()

        // A second import of LINK_A must not add a copy, as the final list check shows.
        importLink(LINK_A)
        importLink(null)
        assertEquals("Clipboard is empty", ShadowToast.getTextOfLatestToast())
        importLink("https://example.com/not-a-server")
        assertEquals("Not a vless:// link", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Server A", "Server B"), viewModel.configs.map { it.name })
    }

    @Test
    fun selectionIsStoredAndSurvivesARestart() {
        val first = launch()
        val viewModel = first.get().viewModelValue
        importLink(LINK_A)
        importLink(LINK_B)
        waitForText("Server B")
        select(viewModel, "Server B")
        val prefs = TestHost.app.getSharedPreferences("shadow_vpn_prefs", 0)
        // The selection is saved asynchronously, so the test polls until the name is stored.
        TestHost.idleUntil { prefs.getString("last_config_name", null) == "Server B" }
        assertTrue(prefs.getString("last_config_json", "")!!.contains("cdn.example.org"))

        val selected = viewModel.selectedId
        // Destroyed here directly, so tearDown skips this controller.
        first.pause().stop().destroy()
        val again = launch().get().viewModelValue
        // The new activity must reload both servers and the same selection from storage.
        waitFor { again.configs.size == 2 && again.selectedId == selected }
        waitForText("Server A")
    }

    @Test
    fun dialogShowsAQrCodeOfTheLinkAndDeleteRemovesTheServer() {
        val viewModel = launch().get().viewModelValue
        importLink(LINK_A)
        waitForText("Server A")
        select(viewModel, "Server A")
        compose.onAllNodesWithContentDescription("QR Code")[0].performClick()
        waitForText("REALITY / TCP")

        // Draws the dialog's own window, which is separate from the activity's decor view.
        val bitmap = TestHost.render(ShadowDialog.getLatestDialog().window!!.decorView)
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // The ARGB pixels feed the luminance source and are then binarized. Decoding must give
        // exactly LINK_A.
        val image = BinaryBitmap(HybridBinarizer(LuminanceSource(pixels, bitmap.width, bitmap.height)))
        assertEquals(LINK_A, MultiFormatReader().decode(image).text)

        compose.onNodeWithText("Delete").performClick()
        // Deleting the only server must also clear the selection, leaving selectedId empty.
        waitFor { viewModel.configs.isEmpty() && viewModel.selectedId == "" }
    }
}
