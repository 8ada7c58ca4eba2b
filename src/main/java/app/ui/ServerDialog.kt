package app.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.jaltenor.android.data.VlessConfig
import kotlinx.coroutines.launch
import server.coroutine.deleteServer

/** One server's details with a QR code of its link; Delete removes it (deleteServer). */
@Composable
fun ServerDialog(config: VlessConfig, viewModel: VpnViewModel, onClose: () -> Unit) {
    val qr = remember(config.link) { qrBitmap(config.link, 512).asImageBitmap() }
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(config.name) },
        text = {
            Column {
                Text("${config.address}:${config.port}")
                Text("${config.security.uppercase()} / ${config.type.uppercase()}")
                Spacer(Modifier.height(12.dp))
                Image(qr, contentDescription = "Server QR code", modifier = Modifier.size(220.dp))
            }
        },
        confirmButton = { TextButton(onClick = onClose) { Text("Close") } },
        dismissButton = {
            TextButton(onClick = {
                viewModel.viewModelScope.launch { deleteServer(config.id, viewModel) }
                onClose()
            }) { Text("Delete") }
        }
    )
}

/** A black-on-white QR code of text, size pixels square. */
fun qrBitmap(text: String, size: Int): Bitmap {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
    val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) 0xFF000000.toInt() else -1 }
    return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
}
