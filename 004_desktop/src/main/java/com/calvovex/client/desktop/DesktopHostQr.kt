/*
 * Provides QR support on the desktop by delegating to the shared ZXing helper. Encoding passes
 * straight through; decoding turns image bytes into ARGB pixels on Dispatchers.Default. Camera
 * scanning is unavailable, so the scanner composable only fires onUnavailable once, on entering
 * composition.
 */
package com.calvovex.client.desktop

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import com.calvovex.client.platform.QrCodes
import com.calvovex.client.platform.QrMatrix
import com.calvovex.client.platform.ZxingQr
import java.io.ByteArrayInputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Десктоп: QR через ZXing (общая [ZxingQr]): кодирование и декодирование из картинки
 * ([decodeImage]). Сканирования с камеры нет ([canScanWithCamera]=false).
 */
class DesktopHostQr : QrCodes {
    override val canScanWithCamera: Boolean = false

    override fun encode(text: String): QrMatrix? = ZxingQr.encode(text)

    override suspend fun decodeImage(bytes: ByteArray): String? = withContext(Dispatchers.Default) {
        runCatching {
            // Bytes ImageIO cannot decode make read return null, ending with null instead of an
            // exception.
            val img = ImageIO.read(ByteArrayInputStream(bytes)) ?: return@runCatching null
            // One packed ARGB int per pixel, row by row with scan width img.width; a 200×100 image
            // gives 20000 ints.
            val px = img.getRGB(0, 0, img.width, img.height, null, 0, img.width)
            ZxingQr.decodeArgb(px, img.width, img.height)
        }.getOrNull()
    }

    @Composable
    override fun CameraScanner(onResult: (String) -> Unit, onUnavailable: () -> Unit, modifier: Modifier) {
        // Камеры нет — сразу сообщаем о недоступности.
        val cb = rememberUpdatedState(onUnavailable)
        LaunchedEffect(Unit) { cb.value() }
    }
}
