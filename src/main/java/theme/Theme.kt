@file:JvmName("Theme")

package theme

import androidx.compose.runtime.Composable
import app.theme.JalteNorTheme

/** The app's theme under the name the console's Java code calls. */
@Composable
fun AppTheme(darkTheme: Boolean, content: @Composable () -> Unit) = JalteNorTheme.JalteNorTheme(darkTheme, content)
