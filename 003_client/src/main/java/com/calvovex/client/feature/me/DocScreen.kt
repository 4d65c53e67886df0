/*
 * Sends a document id either to the built-in help page or to the system browser. Any id other than
 * help opens graph.siteLink(doc) through the platform URI handler, once per id, then calls onBack
 * and draws nothing. For help, it loads a per-device string array, and HelpScreen renders each
 * entry as a card with a bold first line and an optional body.
 */
package com.calvovex.client.feature.me

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.ui.components.NmCard
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.components.Sections
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.ui.theme.nmText
import com.calvovex.client.core.util.DeviceRes
import com.calvovex.client.core.util.deviceStringArray
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.doc_help
import com.calvovex.client.resources.doc_help_desktop
import com.calvovex.client.resources.doc_help_ios
import com.calvovex.client.resources.doc_help_title
import org.jetbrains.compose.resources.stringResource

/** 文档页：帮助显示内置的帮助文字；其余（隐私政策、用户协议）在浏览器里打开网站上的那一页。 */
@Composable
fun DocRouteScreen(doc: String, onBack: () -> Unit) {
    if (doc != "help") {
        val graph = LocalAppGraph.current
        val uri = LocalUriHandler.current
        // 打不开浏览器也回上一页。
        LaunchedEffect(doc) {
            // runCatching catches any exception thrown by openUri, so onBack on the next line
            // still runs.
            runCatching { uri.openUri(graph.siteLink(doc)) }
            onBack()
        }
        // Returns before HelpScreen, so this route draws nothing while the browser opens.
        return
    }
    // deviceStringArray chooses among the three arrays given to DeviceRes.
    HelpScreen(deviceStringArray(DeviceRes(Res.array.doc_help, Res.array.doc_help_desktop, Res.array.doc_help_ios)), onBack)
}

@Composable
fun HelpScreen(items: List<String>, onBack: () -> Unit) {
    val c = Nm.colors
    NmPage(title = stringResource(Res.string.doc_help_title), onBack = onBack) {
        Sections(gap = 12.dp) {
            items.forEach { item ->
                // 每项写作「标题\n正文」，按第一个换行分开。
                val body = item.substringAfter('\n', "")
                NmCard {
                    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp)) {
                        Text(item.substringBefore('\n'), color = c.ink, style = NmType.rowBold)
                        if (body.isNotEmpty()) {
                            Text(body, Modifier.padding(top = 6.dp), color = c.text, style = nmText(12.5f, lineHeight = 1.6f))
                        }
                    }
                }
            }
        }
    }
}
