package app.theme

import android.app.Activity
import android.view.View
import androidx.core.view.WindowCompat

/** Sets the status bar icons for the theme: dark icons on the light theme, light ones on the dark. */
class StatusBarAppearance(private val view: View, private val darkTheme: Boolean) : () -> Unit {
    override fun invoke() {
        val window = (view.context as? Activity)?.window ?: return
        WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !darkTheme
    }
}
