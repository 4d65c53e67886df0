/*
 * Declares composable factories for picking and saving files: each remembers and returns a
 * launcher that the caller invokes later, with results delivered through the callback given at
 * creation.
 */
package com.calvovex.client.platform

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

/**
 * 跨平台的文件与图片选取（文本择取 + 图片择取 + 文本保存 + 字节保存）。
 */
interface FileAccess {
    /** 择读文本文件，返回内容与文件名。 */
    @Composable
    fun rememberTextFilePicker(onResult: (FileRead) -> Unit): () -> Unit

    /** 择图：按 `maxCount` / `maxSize` 选取，返回所选图片。 */
    @Composable
    fun rememberImagePicker(maxCount: Int, maxSize: Int, onPicked: (List<PickedImage>) -> Unit): () -> Unit

    /** 把一段文本存成文件。 */
    @Composable
    fun rememberTextFileSaver(onDone: (Boolean) -> Unit): (filename: String, text: String, mimeType: String) -> Unit

    /** 把一段字节存成文件。默认实现不支持二进制，直接回报失败。 */
    @Composable
    fun rememberFileSaver(onDone: (SaveResult) -> Unit): (filename: String, mimeType: String, data: ByteArray) -> Unit {
        // Keeps cb on the latest onDone, so the lambda remembered once still calls the current
        // callback.
        val cb by rememberUpdatedState(onDone)
        // Every call ignores its arguments and reports Failed.
        return remember { { _: String, _: String, _: ByteArray -> cb(SaveResult.Failed) } }
    }

    companion object {
        /** 文本文件体积上限（5MB）。 */
        const val MAX_TEXT_BYTES = 5 * 1024 * 1024
    }
}
