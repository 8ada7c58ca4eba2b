package app.theme

import androidx.compose.ui.graphics.Color

/** Colours of the two colour schemes and of the app's own components. */
object ColorTokens {
    val DarkPrimary = Color(0xFF3FB950)
    val DarkBackground = Color(0xFF0D1117)
    val DarkTertiary = Color(0xFF58A6FF)
    val DarkSurface = Color(0xFF161B22)
    val DarkSurfaceVariant = Color(0xFF21262D)
    val DarkOnSurface = Color(0xFFE6EDF3)
    val DarkOnSurfaceVariant = Color(0xFF8B949E)

    val LightPrimary = Color(0xFF1A7F37)
    val LightBackground = Color(0xFFF6F8FA)
    val LightSurface = Color(0xFFFFFFFF)
    val LightSurfaceVariant = Color(0xFFEAEEF2)
    val LightOnSurface = Color(0xFF1F2328)
    val LightOnSurfaceVariant = Color(0xFF57606A)

    val Secondary = Color(0xFF58A6FF)
    val ErrorColor = Color(0xFFF85149)

    val accent = Color(0xFF2F81F7)
    val onSurface = LightOnSurface
    val primaryContainer = Color(0xFF238636)
    val primaryContent = Color(0xFF1A5E2A)
    val connectedContainer = Color(0xFFDA3633)
    val switchingContainer = Color(0xFFD29922)
    val switchingContent = Color(0xFF9A6700)
    val disabledContainer = Color(0xFFD0D7DE)
}
