/*
 * Launches MainActivity on clean storage. It checks that the main screen's labels appear among its
 * Compose texts and that the view model holds the bound service.
 */
package com.jaltenor.android.ui

import com.jaltenor.android.AppTest
import com.jaltenor.android.TestHost
import org.junit.Assert.assertTrue
import org.junit.Test

class MainActivityTest : AppTest() {
    @Test
    fun startShowsTheMainScreen() {
        val activity = launch().get()
        val texts = TestHost.screenTexts(activity)
        for (text in listOf("Connect", "IP ", "TCP PING ", "ACTIVITY LOG", "No activity yet", "Latency")) {
            assertTrue("$text in $texts", text in texts)
        }
        // The view model bound the real service.
        assertTrue(activity.viewModelValue.vpnService != null)
    }
}
