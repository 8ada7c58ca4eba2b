/*
 * Lays out one server row. A weighted left column shows the config's name, address:port and
 * security/type. A right cluster holds an optional ping badge, an info button and a status ring.
 * Ping and highlight state come from the caller, and only the info button reacts to taps, through
 * onClick. The ring reads the alpha state during composition, so every change to that state
 * redraws a highlighted ring.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.ColorTokens
import app.theme.DarkThemeState
import com.jaltenor.android.data.VlessConfig

/**
 * A null pingMs hides the ping, and a negative one means timed out. alpha is read only when
 * highlighted is true.
 */
@Composable
fun ServerCardContent(
    config: VlessConfig,
    pingMs: Long?,
    onClick: () -> Unit,
    highlighted: Boolean,
    alpha: State<Float>
) {
    // SpaceBetween with a weighted left column pushes the right cluster to the edge, and the
    // column takes whatever width the cluster leaves.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top
        ) {
            // The name is cut at one line without an ellipsis. Its color comes from the Material
            // scheme in the dark theme and from ColorTokens otherwise.
            Text(
                text = config.name,
                color = if (DarkThemeState.isDarkTheme) MaterialTheme.colorScheme.onSurface else ColorTokens.onSurface,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Clip,
                maxLines = 1
            )
            Spacer(modifier = Modifier.height(2.dp))
            // Address and port sit in their own scrollable row, so a long host can be swiped
            // sideways instead of being cut. The scroll position is remembered across
            // recompositions.
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = "${config.address}:${config.port}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp,
                    maxLines = 1
                )
            }
            // Both fields are uppercased, so security "tls" and type "ws" show as "TLS / WS".
            Text(
                text = "${config.security.uppercase()} / ${config.type.uppercase()}",
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                fontSize = 10.sp,
                maxLines = 1
            )
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Пинг: цвет зависит от задержки
            pingMs?.let { ping ->
                val (pingText, pingColor) = when {
                    // Checked in order: any negative value is a timeout, 0–299 ms is good, 300–499
                    // is medium and 500 or more is bad. So a ping of 420 shows "420ms" in the
                    // medium color.
                    ping < 0 -> "timeout" to pingBadColor
                    ping < 300 -> "${ping}ms" to pingGoodColor
                    ping < 500 -> "${ping}ms" to pingMediumColor
                    else -> "${ping}ms" to pingBadColor
                }
                Text(
                    text = pingText,
                    color = pingColor,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // The onClick passed to the card is wired only to this button, and the row itself is
            // not clickable.
            IconButton(
                onClick = onClick,
                modifier = Modifier.size(28.dp),
                content = {
                    Icon(
                        Icons.Default.Info,
                        contentDescription = "QR Code",
                        tint = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.size(16.dp)
                    )
                }
            )
            
            // Кольцо статуса
            val ringColor = if (highlighted) ColorTokens.primaryContainer.copy(alpha = alpha.value) else MaterialTheme.colorScheme.onSurfaceVariant
            // When highlighted, both the border and the fill use primaryContainer at the current
            // alpha. Otherwise it draws a plain onSurfaceVariant ring with a transparent center.
            Box(
                modifier = Modifier
                    .size(20.dp)
                    .clip(CircleShape)
                    .border(2.dp, ringColor, CircleShape)
                    .background(
                        if (highlighted) ColorTokens.primaryContainer.copy(alpha = alpha.value) else Color.Transparent,
                        shape = CircleShape
                    )
            )
        }
    }
}
