/*
 * Pointer-input handler for the update screen whose invoke returns at once without reading any
 * events.
 */
package com.calvovex.client.feature.update

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Пустой обработчик касаний экрана обновления.
 */
internal object UpdateScreenPointerHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
    }
}
