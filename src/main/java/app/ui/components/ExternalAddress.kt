package app.ui.components

import android.content.Context
import com.jaltenor.android.JalteNorApp
import com.jaltenor.android.core.ShadowVpnService
import java.net.HttpURLConnection
import java.net.URL

/** Setting in prefs ShadowVpnService.PREFS: the page that answers the caller's address as plain text. */
const val ADDRESS_PAGE_KEY = "address_page_url"
const val DEFAULT_ADDRESS_PAGE = "https://api.ipify.org"

/** The external address as the address page tells it, or "Unknown" when it cannot be read. */
fun fetchExternalIp(timeoutSeconds: Int): String = try {
    val page = JalteNorApp.instance.getSharedPreferences(ShadowVpnService.PREFS, Context.MODE_PRIVATE)
        .getString(ADDRESS_PAGE_KEY, DEFAULT_ADDRESS_PAGE)
    val connection = URL(page).openConnection() as HttpURLConnection
    connection.connectTimeout = timeoutSeconds * 1_000
    connection.readTimeout = timeoutSeconds * 1_000
    try {
        connection.inputStream.bufferedReader().use { it.readText().trim() }.ifEmpty { "Unknown" }
    } finally {
        connection.disconnect()
    }
} catch (_: Exception) {
    "Unknown"
}
