package com.calvovex.client.platform

import androidx.compose.ui.graphics.ImageBitmap

/**
 * 一次选图的结果：图片数据 + 可选缩略图。
 */
class PickedImage(
    val bytes: ByteArray,
    val mime: String,
    val name: String?,
    val width: Int,
    val height: Int,
    val thumbnail: ImageBitmap? = null,
)
