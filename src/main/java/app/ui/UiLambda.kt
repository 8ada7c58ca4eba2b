/*
 * Puts three unrelated behaviours behind one invoke, and kind picks which one runs: a settings
 * card around SettingsDialogContent, a small latency or testing status label, or a text search
 * that returns the index and length of the first matching needle. captured holds the input for
 * that kind (a callback, the view model or a needle list). It is cast without a check, so kind and
 * the type of captured must match, or invoke throws ClassCastException.
 */
package app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class UiLambda(
    val captured: Any,
    val kind: Int,
) {
    @Composable
    operator fun invoke(arg1: Any?, arg2: Any?): Any? = when (kind) {
        0 -> settingsCard(captured as () -> Unit)
        1 -> statusText(captured as VpnViewModel)
        else -> {
            // Finds the first of the needles at or after start and yields its index and length
            val input = arg1 as CharSequence
            val needles = captured as List<String>
            val start = arg2 as Int
            // A single needle uses plain indexOf. Several needles use findAnyOf, which returns the
            // earliest match; where two needles match at the same position, it picks the one that
            // comes first in the list.
            val match = if (needles.size == 1) {
                val needle = needles.first()
                val index = input.indexOf(needle, startIndex = start)
                if (index < 0) null else index to needle
            } else {
                input.findAnyOf(needles, start, ignoreCase = false)
            }
            // Example: input "a,b" with needles [","] and start 0 gives (1, 1). When nothing
            // matches, the result is null.
            match?.let { it.first to it.second.length }
        }
    }

    @Composable
    private fun settingsCard(callback: () -> Unit) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface
            )
        ) {
            SettingsDialogContent(callback)
        }
    }

    @Composable
    private fun statusText(viewModel: VpnViewModel) {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp)
        ) {
            // isTesting reads the testing state of the view model, so this label recomposes
            // whenever testing changes.
            val testing = viewModel.isTesting
            Text(
                text = if (testing) "Testing..." else "Latency",
                color = if (testing) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 10.sp,
            )
        }
    }
}
