/*
 * Renders a compact, themed log panel: a caption above a rounded box that shows either a
 * placeholder or a scrolling list of entries. Each entry becomes one row holding a bracketed level
 * tag and its message, both colored by the entry's level and by whether the dark theme is active.
 * The message is split by linkPattern so that IPv4 addresses, dotted host names and check marks
 * are drawn bold in a contrasting color. The scroll effect and the LazyColumn share one list
 * state, which is how a new entry pulls the view to the bottom.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltenor.android.data.LogEntry
import com.jaltenor.android.data.LogLevel
import app.theme.isDarkTheme

/**
 * Applies the modifier only to the outer column, while the log box always fills that column's
 * width.
 */
@Composable
fun ActivityLog(
    logs: List<LogEntry>,
    modifier: Modifier
) {
    // Remembered across recompositions so that the effect below and the LazyColumn drive the same
    // scroll position.
    val listState = rememberLazyListState()
    // Read once per composition and reused for the background, tag colors and highlight color, so
    // every part switches theme together.
    val isDarkTheme = isDarkTheme()
    
    // Theme colors
    val backgroundColor = if (isDarkTheme) DarkBackground else LightBackground

    // Auto-scroll to bottom when new logs arrive
    LaunchedEffect(logs.size) {
        // The effect restarts only when the count changes, so replacing the list with another of
        // the same size leaves the scroll position alone.
        val itemCount = logs.size
        // With no entries the placeholder is shown instead of the list, so there is no item to
        // scroll to and the index would be -1.
        if (itemCount > 0) {
            try {
                // Jump straight to the last entry
                listState.scrollToItem(itemCount - 1)
            } catch (e: Exception) {
                // Silently ignore if scroll fails
            }
        }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "ACTIVITY LOG",
            color = MaterialTheme.colorScheme.onSurfaceVariant, // Theme aware
            fontSize = 12.sp,
            modifier = Modifier.padding(bottom = 8.dp)
        )

        // The height stays between 80 and 150 dp, so once entries overflow the box the LazyColumn
        // scrolls inside it instead of growing. Padding comes after clip and background, so the
        // inset area keeps the rounded fill.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 80.dp, max = 150.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(backgroundColor)
                .padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Switching to the placeholder removes the LazyColumn from composition, but listState
            // survives because it is remembered above.
            if (logs.isEmpty()) {
                Text(
                    text = "No activity yet",
                    color = MutedColor.copy(alpha = 0.5f),
                    fontSize = 12.sp,
                    fontFamily = FontFamily.Monospace
                )
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState
                ) {
                    items(logs) { entry ->
                        // Determine colors based on log level and theme
                        val levelColor = when (entry.level) {
                            // Each level picks one of two colors depending on the theme. This when
                            // and the tag when below have no else branch, so a new LogLevel value
                            // needs a case in both.
                            LogLevel.INFO -> if (isDarkTheme) Color(0xFF00D900) else Color(0xFF008C00)
                            LogLevel.TRAFFIC -> if (isDarkTheme) Color(0xFF009900) else Color(0xFF4D804D)
                            LogLevel.IMPORTANT -> if (isDarkTheme) Color(0xFF00E6E6) else Color(0xFF008C9E)
                            LogLevel.WARNING -> if (isDarkTheme) Color(0xFFFFCC00) else Color(0xFFC08C00)
                            LogLevel.ERROR -> if (isDarkTheme) Color(0xFFFF4040) else Color(0xFFDA1A1A)
                        }

                        val tagText = when (entry.level) {
                            LogLevel.INFO -> "INFO"
                            LogLevel.TRAFFIC -> "TRAFFIC"
                            // IMPORTANT entries show the BYPASS tag, not a shortened form of the
                            // level name.
                            LogLevel.IMPORTANT -> "BYPASS"
                            LogLevel.WARNING -> "WARN"
                            LogLevel.ERROR -> "ERROR"
                        }

                        // Top alignment keeps the tag beside the first line when a long message
                        // wraps.
                        Row(
                            modifier = Modifier.padding(vertical = 1.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Level tag
                            Text(
                                text = "[$tagText] ",
                                color = levelColor,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = FontFamily.Monospace
                            )

                            // Message with advanced differentiation
                            val linkHighlightColor = if (isDarkTheme) Color(0xFFE2E8F0) else Color(0xFF1E293B)
                            // The matches come back in order and never overlap, which the
                            // splitting loop relies on. Where a digits-only dotted run could
                            // match, the IPv4 group is tried first.
                            val matches = linkPattern.findAll(entry.message).toList()

                            val annotatedString = buildAnnotatedString {
                                // Without any match, the whole message becomes a single span in
                                // the level color.
                                if (matches.isEmpty()) {
                                     withStyle(style = SpanStyle(color = levelColor)) {
                                         append(entry.message)
                                     }
                                } else {
                                    var lastIndex = 0
                                    for (match in matches) {
                                        // Add text before match
                                        if (match.range.first > lastIndex) {
                                            // Skipped when a match starts exactly at lastIndex, as
                                            // with a leading match or two adjacent matches, so no
                                            // empty span is added.
                                            withStyle(style = SpanStyle(color = levelColor)) {
                                                append(entry.message.substring(lastIndex, match.range.first))
                                            }
                                        }
                                        // Add match
                                        withStyle(style = SpanStyle(color = linkHighlightColor, fontWeight = FontWeight.Bold)) {
                                            append(match.value)
                                        }
                                        // range.last is inclusive, hence the +1 to step past the
                                        // match.
                                        lastIndex = match.range.last + 1
                                    }
                                    // Add remaining text
                                    if (lastIndex < entry.message.length) {
                                        // Appends the tail after the final match and is skipped
                                        // when the message ends with a match.
                                        withStyle(style = SpanStyle(color = levelColor)) {
                                            append(entry.message.substring(lastIndex))
                                        }
                                    }
                                }
                            }

                            // Each span already sets its own color, so this Text sets only size,
                            // font and line height.
                            Text(
                                text = annotatedString,
                                fontSize = 10.sp,
                                fontFamily = FontFamily.Monospace,
                                lineHeight = 14.sp
                            )
                        }
                    }
                }
            }
        }
    }
}

// Muted grey for dimmed text
private val MutedColor = Color(0xFF6E7681)

private val GreenAccent = Color(0xFF3FB950)
private val BlueAccent = Color(0xFF58A6FF)
private val AmberAccent = Color(0xFFD29922)
private val RedAccent = Color(0xFFF85149)

// Background colors
private val DarkBackground = Color(0xFF1A1D24)
private val LightBackground = Color(0xFFF0F2F5)

// Highlights IPv4 addresses, domain names and check marks in log messages
private val linkPattern = Regex("(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})|((?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,})|(✓)")
