/*
 * Builds a row-scoped composable that draws a down-arrow icon, a 4 dp gap and the label "Back".
 * Both the icon and the label are white at 90% opacity when dark is true and black at 70%
 * otherwise.
 */
package app.console

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Returns a lambda with a RowScope receiver instead of drawing anything itself, so the caller must
 * invoke it inside a Row. The value of dark is captured when ConsoleHeader is called.
 */
fun ConsoleHeader(dark: Boolean): @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.KeyboardArrowDown, null, Modifier.size(14.dp),
        tint = if (dark) Color.White.copy(0.9f) else Color.Black.copy(0.7f))
    Spacer(Modifier.width(4.dp))
    Text("Back", color = if (dark) Color.White.copy(0.9f) else Color.Black.copy(0.7f), fontSize = 12.sp, fontWeight = FontWeight.Medium)
}
