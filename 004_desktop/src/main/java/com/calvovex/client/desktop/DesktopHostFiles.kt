/*
 * Imports and exports files on the desktop through modal AWT file dialogs. Each composable returns
 * a remembered launcher lambda; calling it opens a dialog through choose, which yields the chosen
 * File or null on cancel. The pickers then read on Dispatchers.IO inside a coroutine from the
 * composition scope. The savers write synchronously on the calling thread. Callbacks are held in
 * rememberUpdatedState, so the newest callback runs even from a lambda created earlier.
 */
package com.calvovex.client.desktop

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import com.calvovex.client.platform.FileAccess
import com.calvovex.client.platform.FileRead
import com.calvovex.client.platform.PickedImage
import com.calvovex.client.platform.SaveResult
import java.awt.FileDialog
import java.awt.Frame
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Десктоп: импорт/экспорт файлов через нативные диалоги AWT FileDialog.
 */
class DesktopHostFiles : FileAccess {

    @Composable
    override fun rememberTextFilePicker(onPicked: (FileRead) -> Unit): () -> Unit {
        val scope = rememberCoroutineScope()
        val cb = rememberUpdatedState(onPicked)
        return remember(this, scope, cb) {
            {
                val file = choose(FileDialog.LOAD, null)
                // On cancel no coroutine starts and onPicked is never called.
                if (file != null) scope.launch {
                    cb.value(withContext(Dispatchers.IO) {
                        when {
                            !file.isFile -> FileRead.Failed
                            // The size is checked before reading, so a file over MAX_TEXT_BYTES is
                            // never loaded; a path that is not a regular file is Failed.
                            file.length() > FileAccess.MAX_TEXT_BYTES -> FileRead.TooLarge
                            else -> runCatching {
                                // readText decodes as UTF-8 by default; a leading byte order mark
                                // U+FEFF is dropped, and any read or decoding error maps to
                                // Failed.
                                FileRead.Ok(file.readText().removePrefix("\uFEFF"), file.name)
                            }.getOrDefault(FileRead.Failed)
                        }
                    })
                }
            }
        }
    }

    @Composable
    override fun rememberImagePicker(
        max: Int,
        maxSide: Int,
        onPicked: (List<PickedImage>) -> Unit,
    ): () -> Unit {
        val scope = rememberCoroutineScope()
        val cb = rememberUpdatedState(onPicked)
        return remember(this, scope, cb) {
            {
                val file = choose(FileDialog.LOAD, null)
                // The coroutine starts even on cancel, so onPicked gets an empty list both for a
                // cancelled dialog and for a file ImageIO cannot decode, where read returns null.
                scope.launch {
                    cb.value(withContext(Dispatchers.IO) {
                        val img = file?.let { runCatching { ImageIO.read(it) }.getOrNull() }
                        if (file == null || img == null) emptyList() else {
                            // The MIME type comes from the extension alone: "a.PNG" gives
                            // image/png, and every other name gives image/jpeg. The bytes are the
                            // file's raw contents, with the decoded width and height alongside.
                            val mime = if (file.name.endsWith(".png", true)) "image/png" else "image/jpeg"
                            listOf(PickedImage(file.readBytes(), mime, file.name, img.width, img.height))
                        }
                    })
                }
            }
        }
    }

    @Composable
    override fun rememberTextFileSaver(
        onDone: (Boolean) -> Unit,
    ): (name: String, text: String, mimeType: String) -> Unit {
        val cb = rememberUpdatedState(onDone)
        return remember(this, cb) {
            { name: String, text: String, _: String ->
                val file = choose(FileDialog.SAVE, name)
                // Reports false both on cancel and when writeText throws, so the callback cannot
                // tell the two apart.
                cb.value(file != null && runCatching { file.writeText(text) }.isSuccess)
            }
        }
    }

    @Composable
    override fun rememberFileSaver(
        onDone: (SaveResult) -> Unit,
    ): (filename: String, mimeType: String, data: ByteArray) -> Unit {
        val cb = rememberUpdatedState(onDone)
        return remember(this, cb) {
            { name: String, _: String, data: ByteArray ->
                // A cancelled dialog is Cancelled; a write that throws is Failed.
                val file = choose(FileDialog.SAVE, name)
                cb.value(when {
                    file == null -> SaveResult.Cancelled
                    runCatching { file.writeBytes(data) }.isSuccess -> SaveResult.Saved
                    else -> SaveResult.Failed
                })
            }
        }
    }

    private fun choose(mode: Int, name: String?): File? {
        // A null owner gives a parentless dialog with an empty title. The preset file fills in the
        // suggested name, and isVisible = true blocks until the dialog closes.
        val d = FileDialog(null as Frame?, "", mode)
        if (name != null) d.file = name
        d.isVisible = true
        // file stays null when the user cancels; otherwise the path is rebuilt from the reported
        // directory and name.
        val f = d.file ?: return null
        return File(d.directory, f)
    }
}
