/*
 * Keeps the dark-theme flag in one Compose state that defaults to true, so readers recompose when
 * it is set.
 */
package app.theme

import androidx.compose.runtime.mutableStateOf

object DarkThemeState {
    val darkState = mutableStateOf(true)
    var isDarkTheme: Boolean
        get() = darkState.value
        set(value) { darkState.value = value }
}

fun isDarkTheme(): Boolean = DarkThemeState.isDarkTheme
