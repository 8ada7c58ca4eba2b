package app.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.theme.JalteNorTheme.JalteNorTheme
import com.jaltenor.android.ui.MainActivity

class MainActivityContent(
    val activity: MainActivity,
    val kind: Int,
) {
    @Composable
    operator fun invoke() {
        // Each kind renders the next one down: 0 wraps in JalteNorTheme, 1 adds a full-size
        // Surface, and any other kind shows MainScreen.
        when (kind) {
            0 -> JalteNorTheme { MainActivityContent(activity, 1).invoke() }
            1 -> Surface(modifier = Modifier.fillMaxSize()) {
                MainActivityContent(activity, 2).invoke()
            }
            else -> MainScreen(viewModel = activity.viewModelValue)
        }
    }
}
