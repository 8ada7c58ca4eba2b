/*
 * Draws a full-width, pill-shaped connect button whose gradient, label and label color follow the
 * connection flags and the current theme. Three animated colors are recomputed on each composition
 * and fade over 300 ms when a flag or the theme changes. The first two form the gradient and also
 * tint the shadow, and the third colors the label. Taps reach onClick only while enabled is true
 * and neither connecting nor switching is set.
 */
package app.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.ColorTokens
import app.theme.DarkThemeState

@Composable
fun ConnectButton(
    connected: Boolean,
    connecting: Boolean = false,
    switching: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val isDark = app.theme.DarkThemeState.isDarkTheme
    
    // Gradient start color, also used for the shadow. The theme check comes first, so outside the
    // dark theme this is always disabledContainer. Otherwise connecting beats switching, which
    // beats connected, so connecting and connected both true give gray.
    val buttonColor by animateColorAsState(
        targetValue = when {
            !isDark -> ColorTokens.disabledContainer
            connecting -> Color.Gray
            switching -> ColorTokens.switchingContainer
            connected -> ColorTokens.connectedContainer
            else -> ColorTokens.primaryContainer
        },
        animationSpec = tween(300),
        label = "buttonColor"
    )
    
    // Gradient end color, picked in the same order. A connected dark button fades from
    // connectedContainer to that same color with its red channel set to 0.7.
    val buttonColorDark by animateColorAsState(
        targetValue = when {
            !isDark -> ColorTokens.disabledContainer.copy(alpha = 0.9f)
            connecting -> Color.DarkGray
            switching -> ColorTokens.switchingContent
            connected -> ColorTokens.connectedContainer.copy(red = 0.7f)
            else -> ColorTokens.primaryContent
        },
        animationSpec = tween(300),
        label = "buttonColorDark"
    )
    
    // Always white in the dark theme. In the light theme, switching is checked before connected
    // and connected before connecting, which is a different order from the label's.
    val contentColor by animateColorAsState(
        targetValue = when {
            !isDark && switching -> ColorTokens.switchingContent
            !isDark && connected -> ColorTokens.connectedContainer
            !isDark && connecting -> Color.Gray
            !isDark -> ColorTokens.primaryContent
            else -> Color.White
        },
        animationSpec = tween(300),
        label = "textColor"
    )

    val text = when {
        connecting -> "Connecting..."
        switching -> "Switching..."
        connected -> "Disconnect"
        else -> "Connect"
    }

    // Shadow comes before clip so it is drawn outside the clipped shape. A 28 dp radius on a 56 dp
    // height fully rounds both ends.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
            .shadow(
                elevation = 8.dp,
                shape = RoundedCornerShape(28.dp),
                ambientColor = buttonColor.copy(alpha = 0.4f),
                spotColor = buttonColor.copy(alpha = 0.4f)
            )
            .clip(RoundedCornerShape(28.dp))
            .background(Brush.horizontalGradient(listOf(buttonColor, buttonColorDark)))
            .clickable(enabled = enabled && !connecting && !switching) { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = contentColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
