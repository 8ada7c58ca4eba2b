package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Contents of the app's dialog buttons. */
object DialogButtons {
    val dismissButtonContent: @Composable RowScope.() -> Unit = { Text("Close", color = Color.White) }
}
