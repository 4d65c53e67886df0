/*
 * Routes update-screen actions: start, cancel and settings go to graph.updateFlow, the two links
 * open through the URI handler, and back calls the supplied onBack.
 */
package com.calvovex.client.feature.update

import androidx.compose.ui.platform.UriHandler

import com.calvovex.client.AppGraph

internal class RouteActions(
    private val graph: AppGraph,
    private val info: UpdateGateInfo,
    private val uri: UriHandler,
    private val onBack: () -> Unit,
) : UpdateActions {
    override fun start() {
        // A wrong-variant build never starts the flow, and a null info.release is passed on
        // unchanged.
        if (!info.wrongVariant) graph.updateFlow.start(info.release)
    }

    override fun cancel() = graph.updateFlow.cancel()

    override fun openSettings() = graph.updateFlow.openSettings()

    // Ошибка открытия ссылки молча проглатывается
    override fun browser() {
        runCatching { uri.openUri(info.downloadUrl) }
    }

    override fun website() {
        // Opens info.website, which keeps its default unless the caller set one.
        runCatching { uri.openUri(info.website) }
    }

    override fun back() = onBack()
}
