package com.calvovex.client.platform

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * 二维码：生成、从图片解码、用相机扫。
 */
interface QrCodes {
    /** null = 装不进去。 */
    fun encode(text: String): QrMatrix?

    /** 能不能用相机扫码。返回 false 就别画取景器按钮。 */
    val canScanWithCamera: Boolean

    /** 从图片字节里解出二维码的文字；解不出为 null。 */
    suspend fun decodeImage(bytes: ByteArray): String?

    /**
     * 相机取景器。扫到一码调 onResult，用户点取消时调 onCancel。
     */
    @Composable
    fun CameraScanner(onResult: (String) -> Unit, onCancel: () -> Unit, modifier: Modifier)
}
