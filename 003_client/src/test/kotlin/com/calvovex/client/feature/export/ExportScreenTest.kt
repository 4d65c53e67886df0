/*
 * Shows ExportRouteScreen for service 42816 and presses its save-QR, copy and download buttons. It
 * then compares what the platform host received with what the API's export returned for the same
 * service. The host is supplied both as LocalPlatformHost and, through its qr encoder, as
 * LocalQrEncoder. It records saved files by name and copied texts in order.
 */
package com.calvovex.client.feature.export

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.runComposeUiTest
import com.calvovex.client.LiveGraph
import com.calvovex.client.Screen
import com.calvovex.client.core.util.Texts
import com.calvovex.client.platform.ZxingQr
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.export_copy
import com.calvovex.client.resources.export_download
import com.calvovex.client.resources.export_save_qr
import com.calvovex.client.shared.LocalPlatformHost
import javax.imageio.ImageIO
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking

@OptIn(ExperimentalTestApi::class)
class ExportScreenTest {
    @Test
    fun theExportGivesTheQrPictureTheLinkAndTheFile() = runComposeUiTest {
        LiveGraph().use { g ->
            g.signIn("demo@example.test", "demo-pass-1", "246810")
            // Fetched straight from the API to serve as the expected values for every check below.
            val export = runBlocking { g.graph.api.export(42816) }
            val host = g.host
            setContent {
                Screen(g.graph) {
                    CompositionLocalProvider(LocalPlatformHost provides host, LocalQrEncoder provides host.qr::encode) {
                        ExportRouteScreen("42816")
                    }
                }
            }
            val save = Texts.getString(Res.string.export_save_qr)
            // The save button shows up only once the export has loaded.
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(save).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText(save).performClick()
            onNodeWithText(Texts.getString(Res.string.export_copy)).performScrollTo().performClick()
            // More than one node can carry the download text; the first one is pressed.
            onAllNodesWithText(Texts.getString(Res.string.export_download))[0].performScrollTo().performClick()
            waitForIdle()

            // The saved picture scans back to the service's link; the link is copied; the file is saved as sent.
            val png = ImageIO.read(host.saved.getValue("${export.remark}.png").inputStream())
            // With the scan size equal to the width, getRGB fills a row-major ARGB array of width
            // times height pixels, the layout decodeArgb takes.
            val argb = png.getRGB(0, 0, png.width, png.height, null, 0, png.width)
            assertEquals(export.qrText, ZxingQr.decodeArgb(argb, png.width, png.height))
            assertEquals(listOf(export.uri), host.copied)
            val file = export.files.first()
            // The saved bytes are decoded as UTF-8 and must equal the file content the API sent.
            assertEquals(file.content, host.saved.getValue(file.filename).decodeToString())
        }
    }
}
