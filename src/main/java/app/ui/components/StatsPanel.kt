/*
 * Renders a rounded card of connection statistics from a StatsData value and formats byte rates
 * for it. StatsPanel reads DarkThemeState.isDarkTheme during composition to pick the background,
 * then lays out two rows: address and ping on top, elapsed time and download/upload speeds below.
 * Each row pushes its two groups to opposite edges. Both speeds pass through formatSpeed, which
 * chooses the unit by magnitude.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.DarkThemeState

/**
 * Only the panel background depends on the theme; the label and accent colors stay the same in
 * both themes.
 */
private val PanelBackgroundDark = Color(0xFF1A1D24)
private val PanelBackgroundLight = Color(0xFFF0F2F5)
private val LabelColor = Color(0xFF8B949E)
private val AccentGreen = Color(0xFF3FB950)
private val AccentBlue = Color(0xFF58A6FF)

/**
 * Panel showing the IP, TCP ping, connection time and transfer speeds.
 */
@Composable
fun StatsPanel(
    stats: StatsData,
    modifier: Modifier
) {
    // These are plain Ints turned into dp where they are used, and padding also serves as the
    // horizontal gap between the download and upload readings.
    val cornerRadius = 12
    val padding = 16

    // The clip comes before the background so the fill follows the rounded corners, and the
    // padding comes last so it insets the content inside the colored area.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(cornerRadius.dp))
            .background(if (DarkThemeState.isDarkTheme) PanelBackgroundDark else PanelBackgroundLight)
            .padding(padding.dp)
    ) {
        Column {
            // Row 1: IP (left), TCP ping (right)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each label and value pair sits in its own Row, so SpaceBetween treats the pair
                // as one item and keeps the two together.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "IP ",
                        color = LabelColor,
                        fontSize = 12.sp,
                        fontFamily = FontFamily.Monospace
                    )
                    Text(
                        text = stats.externalIp,
                        color = AccentBlue,
                        fontSize = 12.sp,
                        fontFamily = FontFamily.Monospace
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "TCP PING ",
                        color = LabelColor,
                        fontSize = 12.sp,
                        fontFamily = FontFamily.Monospace
                    )
                    // The ping value is shown as given, with only an "ms" suffix and no rounding
                    // or unit change.
                    Text(
                        text = "${stats.ping}ms",
                        color = AccentGreen,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // Row 2: TIME (left), SPEEDS (right)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // connectionTime is split as a count of seconds; for example, 3725 gives 1 hour, 2
                // minutes and 5 seconds, shown as "01:02:05". Hours are not wrapped at 24, and
                // %02d only pads, so 100 or more hours print with three digits.
                val hours = stats.connectionTime / 3600
                val minutes = (stats.connectionTime % 3600) / 60
                val seconds = stats.connectionTime % 60
                Text(
                    text = "%02d:%02d:%02d".format(hours, minutes, seconds),
                    color = LabelColor,
                    fontSize = 14.sp,
                    fontFamily = FontFamily.Monospace
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "▼ ",
                        color = AccentBlue,
                        fontSize = 12.sp
                    )
                    Text(
                        text = formatSpeed(stats.downloadSpeed),
                        color = LabelColor,
                        fontSize = 12.sp,
                        fontFamily = FontFamily.Monospace
                    )
                    // This is the same value as the card padding, so changing the padding also
                    // widens or narrows this gap.
                    Spacer(modifier = Modifier.width(padding.dp))
                    Text(
                        text = "▲ ",
                        color = AccentGreen,
                        fontSize = 12.sp
                    )
                    Text(
                        text = formatSpeed(stats.uploadSpeed),
                        color = LabelColor,
                        fontSize = 12.sp,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
        }
    }
}

/**
 * The thresholds are 1024 and 1024², and the two lower units use integer division. For example,
 * 512 gives "512 B/s", 1536 gives "1 KB/s" because the fraction is dropped, and 1572864 gives "1.5
 * MB/s". Negative input falls into the bytes branch. String.format uses the default locale, so the
 * MB decimal separator may be a comma.
 */
fun formatSpeed(bytesPerSecond: Long): String {
    return when {
        bytesPerSecond < 1024L -> "$bytesPerSecond B/s"
        bytesPerSecond < 1048576L -> "${bytesPerSecond / 1024} KB/s"
        else -> String.format("%.1f MB/s", bytesPerSecond / 1048576.0)
    }
}
