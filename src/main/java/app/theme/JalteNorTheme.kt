/*
 * Applies a Material 3 theme whose colour scheme follows a dark flag, and restyles the status bar
 * after each composition. Both schemes are built once from ColorTokens and share the secondary and
 * error colours.
 */
package app.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalView

object JalteNorTheme {
    @Composable
    fun JalteNorTheme(darkTheme: Boolean = DarkThemeState.isDarkTheme, content: @Composable () -> Unit) {
        val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme
        val view = LocalView.current
        // Skips the status bar step when the view is rendered by a design tool rather than a
        // running app.
        if (!view.isInEditMode) {
            // SideEffect runs after each committed composition, so StatusBarAppearance is rebuilt
            // with the current darkTheme every time.
            SideEffect { StatusBarAppearance(view, darkTheme).also { it() } }
        }
        MaterialTheme(colorScheme = colorScheme, content = content)
    }

    private val DarkColorScheme = darkColorScheme(
        primary = ColorTokens.DarkPrimary, onPrimary = ColorTokens.DarkBackground,
        secondary = ColorTokens.Secondary, tertiary = ColorTokens.DarkTertiary,
        background = ColorTokens.DarkBackground, onBackground = ColorTokens.DarkOnSurface,
        surface = ColorTokens.DarkSurface, onSurface = ColorTokens.DarkOnSurface,
        surfaceVariant = ColorTokens.DarkSurfaceVariant, onSurfaceVariant = ColorTokens.DarkOnSurfaceVariant,
        error = ColorTokens.ErrorColor
    )

    private val LightColorScheme = lightColorScheme(
        primary = ColorTokens.LightPrimary, onPrimary = ColorTokens.LightBackground,
        secondary = ColorTokens.Secondary, tertiary = ColorTokens.DarkPrimary,
        background = ColorTokens.LightBackground, onBackground = ColorTokens.LightOnSurface,
        surface = ColorTokens.LightSurface, onSurface = ColorTokens.LightOnSurface,
        surfaceVariant = ColorTokens.LightSurfaceVariant, onSurfaceVariant = ColorTokens.LightOnSurfaceVariant,
        error = ColorTokens.ErrorColor
    )
}
