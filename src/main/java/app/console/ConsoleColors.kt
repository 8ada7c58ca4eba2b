package app.console

import androidx.compose.ui.graphics.Color

/** Colours of the console rows: one per level for each theme, and the highlighted host names. */
object ConsoleColors {
    val infoDark = Color(0xFF00D900)
    val infoLight = Color(0xFF008C00)
    val warnDark = Color(0xFFFFCC00)
    val warnLight = Color(0xFFC08C00)
    val errorDark = Color(0xFFFF4040)
    val errorLight = Color(0xFFDA1A1A)
    val debugDark = Color(0xFF00E6E6)
    val debugLight = Color(0xFF008C9E)
    val traceDark = Color(0xFF009900)
    val traceLight = Color(0xFF4D804D)
    val hostDark = Color(0xFFE2E8F0)
    val hostLight = Color(0xFF1E293B)
}
