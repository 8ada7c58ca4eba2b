/*
 * Composable pieces of a full-screen network console, plus a byte-size formatter.
 * NetworkConsoleScreen owns a remembered ConsoleBuffer: it seeds the buffer once, syncs it
 * whenever the count of incoming LogEntry items changes, logs connection transitions and stats,
 * and clears it on dispose. It then stacks ConsoleHeader, ConsoleStatusBar and ConsoleLogArea,
 * passing the buffer's entries down. ConsoleRow splits each message on HOST_PATTERN matches so
 * that host names render bold in a separate colour. The header's restart button is bound to the
 * screen's onClose callback.
 */
@file:JvmName("ConsoleComponents")

package app.console

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltenor.android.data.LogEntry

/**
 * Network console UI components.
 *
 * Components:
 * - NetworkConsoleScreen  → Full terminal panel (header + status bar + scrollable log)
 * - ConsoleHeader         → Centered restart button + farthest-right status dot (GREEN/RED)
 * - ConsoleLogArea        → Scrollable colored log entries with highlighted host names
 * - ConsoleStatusBar      → Status bar: connection state, transfer speeds and RTT ping
 */

// Hostname/IP pattern for server name highlighting (domains and IPs)
@JvmField
val HOST_PATTERN = Regex("""(?:[a-zA-Z0-9](?:[a-zA-Z0-9\-]*[a-zA-Z0-9])?\.){1,}[a-zA-Z]{2,}|\d{1,3}\.\d{1,3}\.\d{1,3}\.\d{1,3}""")

// =================================================================
// HEADER
// =================================================================

@Composable
fun ConsoleHeader(
    connected: Boolean,
    isDark: Boolean,
    onRestart: () -> Unit
) {
    // Restart button centered in the console header
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 4.dp)
    ) {
        // Subtle console restart button — centered
        androidx.compose.material3.Button(
            onClick = onRestart,
            modifier = Modifier.align(Alignment.Center),
            shape = androidx.compose.foundation.shape.RoundedCornerShape(20.dp),
            colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                containerColor = if (isDark)
                    androidx.compose.ui.graphics.Color.White.copy(alpha = 0.1f)
                else
                    androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.08f)
            ),
            contentPadding = androidx.compose.foundation.layout.PaddingValues(
                horizontal = 14.dp, vertical = 6.dp
            )
        ) {
            // Label colour follows isDark so it contrasts with the translucent container chosen
            // above.
            Text(
                text = "RESTART",
                color = if (isDark) Color.White else Color.Black,
                fontSize = 11.sp,
                fontFamily = FontFamily.Monospace
            )
        }

        // Green/red status dot — farthest right
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .size(8.dp)
                .shadow(
                    elevation = 4.dp,
                    shape = CircleShape,
                    ambientColor = if (connected) Color.Green.copy(alpha = 0.6f) else Color.Red.copy(alpha = 0.6f),
                    spotColor = if (connected) Color.Green.copy(alpha = 0.6f) else Color.Red.copy(alpha = 0.6f)
                )
                .background(if (connected) Color.Green else Color.Red, CircleShape)
        )
    }
}

// =================================================================
// LOG AREA — scrollable entries with host name highlighting
// =================================================================

@Composable
fun ConsoleLogArea(
    entries: List<ConsoleEntry>,
    isDark: Boolean,
    modifier: Modifier
) {
    // The list state is remembered here so the scroll effect below can drive the same state the
    // LazyColumn reads.
    val logState = rememberLazyListState()

    // Auto-scroll to bottom on new entries
    LaunchedEffect(entries.size) {
        // Without this guard an empty list would ask for index -1.
        if (entries.isNotEmpty()) {
            // Keyed on entries.size, so this runs only when the count changes; a list replaced by
            // another of equal length does not scroll.
            logState.animateScrollToItem(entries.size - 1)
        }
    }

    // Transparent log area — no dark box background
    LazyColumn(
        modifier = modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
        state = logState
    ) {
        // Each entry is drawn by ConsoleRow, which resolves its own colours from isDark.
        items(entries) { entry -> app.console.ConsoleRow(entry, isDark) }
    }
}

/**
 * Renders one entry as a bold level label, a space, and the message with host names emphasised.
 */
@Composable
fun ConsoleRow(entry: ConsoleEntry, isDark: Boolean) {
    // The when covers every level with no else branch, so adding a ConsoleLevel value requires a
    // new branch here.
    val levelColor = when (entry.level) {
        ConsoleLevel.INFO -> if (isDark) ConsoleColors.infoDark else ConsoleColors.infoLight
        ConsoleLevel.WARN -> if (isDark) ConsoleColors.warnDark else ConsoleColors.warnLight
        ConsoleLevel.ERROR -> if (isDark) ConsoleColors.errorDark else ConsoleColors.errorLight
        ConsoleLevel.BYPASS -> if (isDark) ConsoleColors.debugDark else ConsoleColors.debugLight
        ConsoleLevel.TRAFFIC -> if (isDark) ConsoleColors.traceDark else ConsoleColors.traceLight
    }

    // Build annotated text: level label + message with highlighted server names
    Row(
        modifier = Modifier.padding(vertical = 1.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The label gets its own Text so its bold weight does not spill into the message.
        androidx.compose.material3.Text(
            text = entry.level.label,
            color = levelColor,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace
        )
        Text(
            text = " ",
            fontSize = 10.sp,
            fontFamily = FontFamily.Monospace
        )
        // Message with server name highlighting — names bold in the highlight color
        val msg = entry.message
        // Host names use a colour separate from the level colour, so they stand out on any level.
        val nameColor = if (isDark) ConsoleColors.hostDark else ConsoleColors.hostLight
        // HOST_PATTERN matches dotted domains ending in two or more letters, or dotted four-part
        // numbers. Matches come back in order and do not overlap, which the stitching loop below
        // relies on.
        val spans = HOST_PATTERN.findAll(msg).filter { it.value.isNotBlank() }.toList()

        // With no matches the whole message is one span in the level colour, skipping the builder.
        val annotated = if (spans.isEmpty()) {
            AnnotatedString(msg, SpanStyle(color = levelColor))
        } else {
            buildAnnotatedString {
                // lastEnd is the index of the first character not yet appended. For "Connecting to
                // example.com:443", the match spans 14..24: "Connecting to " is appended plain,
                // "example.com" bold, lastEnd becomes 25, and ":443" is appended as the tail.
                var lastEnd = 0
                spans.forEach { m ->
                    if (m.range.first > lastEnd) {
                        withStyle(SpanStyle(color = levelColor)) {
                            // This emits the plain gap between the previous match and this one; it
                            // is skipped when matches are adjacent or one starts the message.
                            append(msg.substring(lastEnd, m.range.first))
                        }
                    }
                    withStyle(SpanStyle(
                        color = nameColor,
                        fontWeight = FontWeight.Bold
                    )) {
                        append(m.value)
                    }
                    // range.last is inclusive, hence the +1.
                    lastEnd = m.range.last + 1
                }
                // The trailing text after the last match is appended only if something remains.
                if (lastEnd < msg.length) {
                    withStyle(SpanStyle(color = levelColor)) {
                        append(msg.substring(lastEnd))
                    }
                }
            }
        }

        Text(
            text = annotated,
            fontSize = 10.sp,
            fontFamily = FontFamily.Monospace,
            lineHeight = 14.sp
        )
    }
}

// =================================================================
// STATUS BAR — connection state, speeds when online, and RTT ping
// =================================================================

@Composable
fun ConsoleStatusBar(
    connected: Boolean,
    uploadSpeed: Long,
    downloadSpeed: Long,
    rttMs: Long,
    isDark: Boolean
) {
    // A faint overlay rather than a solid colour, so the bar tints whatever background the screen
    // paints.
    val bgColor = if (isDark) Color.White.copy(alpha = 0.05f) else Color.Black.copy(alpha = 0.04f)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(bgColor)
            .padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Left: Connection status
        Text(
            text = if (connected) "CONNECTED" else "DISCONNECTED",
            color = if (connected) Color.Green else Color.Red,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace
        )

        // The two equal-weight spacers share the free width evenly, so the speed pair sits midway
        // between the status text and the RTT. When disconnected they simply push nothing apart.
        Spacer(modifier = Modifier.weight(1f))

        // Center: Speed info
        if (connected) {
            // Speeds are per-second rates formatted by formatBytes, e.g. 1536 gives "↑ 1 KB/s".
            Text(
                text = "↑ ${formatBytes(uploadSpeed)}/s",
                color = Color.Green.copy(alpha = 0.7f),
                fontSize = 9.sp,
                fontFamily = FontFamily.Monospace
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "↓ ${formatBytes(downloadSpeed)}/s",
                color = Color.Green.copy(alpha = 0.7f),
                fontSize = 9.sp,
                fontFamily = FontFamily.Monospace
            )
        }

        // The second spacer mirrors the first.
        Spacer(modifier = Modifier.weight(1f))

        // Right: Ping (RTT) when online
        if (connected && rttMs > 0) {
            // These are thresholds in milliseconds: 99 is green, 100 to 299 yellow, 300 and above
            // red. A zero or negative RTT hides the text entirely via the check above.
            val rttColor = when {
                rttMs < 100 -> Color.Green.copy(alpha = 0.7f)
                rttMs < 300 -> Color.Yellow.copy(alpha = 0.7f)
                else -> Color.Red.copy(alpha = 0.7f)
            }
            Text(
                text = "RTT: ${rttMs}ms",
                color = rttColor,
                fontSize = 9.sp,
                fontFamily = FontFamily.Monospace
            )
        }
    }
}

// =================================================================
// FULL NETWORK CONSOLE SCREEN
// =================================================================

@Composable
fun NetworkConsoleScreen(
    connected: Boolean,
    connectedName: String?,
    connectedAddr: String?,
    entries: List<LogEntry>,
    uploadSpeed: Long,
    downloadSpeed: Long,
    rttMs: Long,
    onClose: () -> Unit
) {
    // The theme flag is read once per composition and passed down to every child instead of being
    // read in each.
    val isDark = app.theme.DarkThemeState.isDarkTheme
    // Light mode uses a fixed near-white background; dark mode uses pure black.
    val bgColor = if (isDark) Color.Black else Color(0xFFF5F5F7)

    // Console log buffer shown in the log area
    val consoleBuffer = remember { app.console.ConsoleBuffer() }

    // Seed the buffer once with the initial connection and entries
    androidx.compose.runtime.LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs only on first composition, with the parameter values current
        // at that moment.
        consoleBuffer.init(connected, connectedName, connectedAddr, entries)
    }

    // Sync the buffer when entries change
    androidx.compose.runtime.LaunchedEffect(entries.size) {
        // Keyed on entries.size, so a change in content without a change in count does not trigger
        // a sync.
        consoleBuffer.sync(entries)
    }

    // Last known connection state
    var isConnected by remember { androidx.compose.runtime.mutableStateOf(connected) }

    // Log connection changes
    androidx.compose.runtime.LaunchedEffect(connected) {
        // isConnected starts equal to connected, so the first run of this effect logs nothing;
        // only later transitions reach logConnectionChange.
        if (isConnected != connected) {
            consoleBuffer.logConnectionChange(connected, connectedName)
            // Recording the new state keeps a second run with the same value from logging twice.
            isConnected = connected
        }
    }

    // Log traffic stats for the current connection state
    androidx.compose.runtime.LaunchedEffect(connected) {
        // This re-runs only when connected flips, not when the speeds or RTT change, so it logs
        // the values current at each transition (and once on entry).
        consoleBuffer.logStats(connected, uploadSpeed, downloadSpeed, rttMs)
    }

    androidx.compose.runtime.DisposableEffect(Unit) {
        // This empties the buffer when the screen leaves composition; a later visit gets a fresh
        // remembered buffer and the init effect runs again.
        onDispose { consoleBuffer.clear() }
    }

    // Main console panel
    androidx.compose.foundation.layout.Box(
        modifier = Modifier
            .fillMaxSize()
            .background(bgColor)
            .systemBarsPadding()
    ) {
        // The header and status bar take their natural height, and the log area's weight gives it
        // all remaining height.
        Column(modifier = Modifier.fillMaxSize()) {
            // Header (restart button + status dot)
            app.console.ConsoleHeader(
                connected = connected,
                isDark = isDark,
                onRestart = onClose
            )

            // Status bar — connection status, speeds and RTT
            app.console.ConsoleStatusBar(connected, uploadSpeed, downloadSpeed, rttMs, isDark)

            // Log area (integrated terminal display)
            app.console.ConsoleLogArea(
                entries = consoleBuffer.entries,
                isDark = isDark,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

// =================================================================
// CONNECTION INFO — state, host, protocol and detail rows; colours as packed ARGB
// =================================================================

@Composable
fun ConnectionInfo(
    connected: Boolean,
    host: String,
    protocol: String,
    rows: List<*>,
    dimColor: Long,
    dimStrongColor: Long,
    accentColor: Long,
    onClick: () -> Unit
) {
    // The whole block is one click target, with padding applied inside the clickable area so the
    // padded region also responds.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp)
    ) {
        // A filled or hollow dot prefixes the host to show state in the text itself, beside the
        // colour change.
        Text(
            text = if (connected) "● $host" else "○ $host",
            color = Color(if (connected) accentColor.toULong() else dimStrongColor.toULong()),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace
        )
        // Colours arrive as Long and are converted with toULong, reusing the same bits as the
        // value for Color's ULong constructor.
        Text(text = protocol, color = Color(dimStrongColor.toULong()), fontSize = 10.sp, fontFamily = FontFamily.Monospace)
        // Rows are untyped; each is shown through toString in the dim colour.
        rows.forEach { row ->
            Text(text = row.toString(), color = Color(dimColor.toULong()), fontSize = 10.sp, fontFamily = FontFamily.Monospace)
        }
    }
}

// =================================================================
// HELPERS
// =================================================================

fun formatBytes(bytes: Long): String {
    // Binary units with 1024 steps. Branches are checked from smallest to largest, so negative
    // values fall into the bytes case, e.g. -5 gives "-5 B".
    return when {
        bytes < 1024 -> "$bytes B"
        // Integer division truncates: 1536 gives "1 KB" and 2047 also gives "1 KB".
        bytes < 1024 * 1024 -> "${bytes / 1024} KB"
        // String.format uses the default locale, so the decimal separator may be a comma. For
        // example, 1572864 gives "1.5 MB" in an English locale.
        bytes < 1024 * 1024 * 1024 -> "${"%.1f".format(bytes / (1024.0 * 1024.0))} MB"
        else -> "${"%.2f".format(bytes / (1024.0 * 1024.0 * 1024.0))} GB"
    }
}
