package app.common

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** A "Retry" button, shown only while a retry is offered; tapping it runs onRetry. */
@Composable
fun Content(retryOffered: Boolean, onRetry: () -> Unit) {
    if (retryOffered) {
        TextButton(onClick = onRetry) { Text("Retry") }
    }
}
