package com.calvovex.client.feature.tickets

/** UI-проекция вложения: отчёт или картинка. */
internal sealed interface AttachmentUi {
    /**
     * Sealed, so a when over these kinds needs no else branch.
     */
    data class Report(val reportNo: String, val summary: String?) : AttachmentUi
    data class Image(val url: String) : AttachmentUi
}
