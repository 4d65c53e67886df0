/*
 * Callbacks for the export screen. Every default body is empty, so any action that is not
 * overridden does nothing.
 */
package com.calvovex.client.feature.export

import com.calvovex.client.core.api.contract.ExportFile

/** 导出页交互回调（默认空实现）。 */
interface ExportActions {
    fun back() {}

    fun saveQr() {}

    fun copyLink() {}

    fun download(file: ExportFile) {}

    fun retry() {}
}
