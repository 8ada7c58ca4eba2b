package app.theme

import androidx.compose.runtime.mutableStateOf

object DarkThemeState {
    /**
     * Observable state; composables reading isDarkTheme recompose when it changes. Starts dark.
     */
    val darkState = mutableStateOf(true)
    val isDarkTheme: Boolean get() = darkState.value
}
