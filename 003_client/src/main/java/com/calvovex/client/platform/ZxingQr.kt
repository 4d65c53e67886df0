package com.calvovex.client.platform

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.EncodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/** Thin ZXing encode/decode helper. */
object ZxingQr {
    /**
     * Returns null on any encoder failure, such as text too long for a QR code at level M. Width
     * and height 0 ask for the smallest rendering, so each bitmap cell is one module.
     */
    fun encode(text: String): QrMatrix? = try {
        val m = QRCodeWriter().encode(
            text, BarcodeFormat.QR_CODE, 0, 0,
            mapOf(
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
                EncodeHintType.MARGIN to 0,
                EncodeHintType.CHARACTER_SET to "UTF-8",
            ),
        ) // bitMatrix already includes a quiet zone of `margin` modules (0 here)
        // QR matrices are square, so width serves for both sides. Cells are row-major: x = i %
        // width, y = i / width. For width 21, i = 44 gives (2, 2).
        QrMatrix(size = m.width, dark = BooleanArray(m.width * m.width) { i ->
            m.get(i % m.width, i / m.width)
        })
    } catch (_: Exception) {
        null
    }

    private val decodeHints: Map<DecodeHintType, Any> = mapOf(
        DecodeHintType.TRY_HARDER to true,
        DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
        DecodeHintType.CHARACTER_SET to "UTF-8",
    )

    /**
     * Decode a packed-ARGB bitmap. Tries several binarizers on the normal image and then the
     * inverted image, so mis-exposed or inverted (light-on-dark) camera frames still decode.
     */
    fun decodeArgb(pixels: IntArray, width: Int, height: Int): String? {
        // An empty frame has nothing to decode.
        if (width <= 0 || height <= 0) return null
        val src = RGBLuminanceSource(width, height, pixels)
        // Binarize the normal image several ways; retry with the hybrid binarizer on the INVERTED
        // image in case the camera handed us a light-code-on-dark (negative) frame.
        val binarizers = listOf(HybridBinarizer(src), GlobalHistogramBinarizer(src))
        // The first binarizer that yields a decode wins, so HybridBinarizer is preferred.
        for (b in binarizers) {
            try {
                return QRCodeReader().decode(BinaryBitmap(b), decodeHints).text
            } catch (_: Exception) {
            }
        }
        // The inverted image is tried only after both normal passes fail.
        return try {
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(src.invert())), decodeHints).text
        } catch (_: Exception) {
            null
        }
    }
}
