/*
 * Draws the settings dialog body: a title, a dark/light switch bound to the shared DarkThemeState
 * flag, and a dismiss button. Colours and the checked state are read from that flag on each
 * recomposition, so both labels and the switch follow it. It also builds a traffic callback that
 * writes upload and download speed, ping and connection time into the view model's stats by
 * copying them. Elapsed time is whole seconds: connected at 10,000 ms with the clock at 75,500 ms
 * gives 65, and it stays 0 while connectedSince is not positive.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.ColorTokens
import app.theme.DarkThemeState

@Composable
fun SettingsDialogContent(onDismiss: () -> Unit) {
    Column(
        modifier = Modifier.padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Settings",
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurface
        )
        Spacer(modifier = Modifier.height(24.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The active side's label takes the accent colour and the other side uses the muted
            // surface-variant colour.
            Text(
                text = "Dark",
                color = if (DarkThemeState.isDarkTheme) ColorTokens.accent else MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.Medium
            )
            Switch(
                checked = !DarkThemeState.isDarkTheme,
                onCheckedChange = {
                    DarkThemeState.isDarkTheme = !DarkThemeState.isDarkTheme
                },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = ColorTokens.accent,
                    checkedTrackColor = ColorTokens.accent.copy(alpha = 0.5f),
                    uncheckedThumbColor = ColorTokens.accent,
                    uncheckedTrackColor = ColorTokens.accent.copy(alpha = 0.3f)
                )
            )
            Text(
                text = "Light",
                color = if (!DarkThemeState.isDarkTheme) ColorTokens.accent else MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.Medium
            )
        }
        Spacer(modifier = Modifier.height(24.dp))
        // Closing is left to the caller's onDismiss, and the button's content lambda comes from
        // DialogButtons.
        Button(
            onClick = onDismiss,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = ColorTokens.accent),
            content = DialogButtons.dismissButtonContent
        )
    }
}

/** Traffic callback that refreshes the view model's stats, including the seconds since connecting. */
fun trafficStatsListener(viewModel: VpnViewModel): (Long, Long, Long) -> Unit = { upload, download, ping ->
    val elapsed =
        if (viewModel.connectedSince > 0L) (System.currentTimeMillis() - viewModel.connectedSince) / 1000 else 0L
    viewModel.stats = viewModel.stats.copy(ping = ping, uploadSpeed = upload, downloadSpeed = download, connectionTime = elapsed)
}
