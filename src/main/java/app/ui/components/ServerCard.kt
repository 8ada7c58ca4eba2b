package app.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.theme.ColorTokens
import com.jaltenor.android.data.VlessConfig

val pingGoodColor = Color(0xFF3FB950)
val pingMediumColor = Color(0xFFD29922)
val pingBadColor = Color(0xFFF85149)

/** A server in the list: tap selects it, its "QR Code" button opens it; the selected one's ring pulses. */
@Composable
fun ServerCard(config: VlessConfig, isSelected: Boolean, onClick: () -> Unit, onEdit: () -> Unit, pingMs: Long?) {
    val alpha = if (isSelected) {
        rememberInfiniteTransition(label = "ring").animateFloat(
            initialValue = 0.35f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(tween(900), RepeatMode.Reverse),
            label = "ringAlpha"
        )
    } else {
        remember { mutableFloatStateOf(1f) }
    }
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
        border = if (isSelected) BorderStroke(1.dp, ColorTokens.primaryContainer) else null
    ) {
        ServerCardContent(config, pingMs, onEdit, isSelected, alpha)
    }
}
