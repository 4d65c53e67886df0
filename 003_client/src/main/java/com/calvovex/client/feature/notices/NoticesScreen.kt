/*
 * Loads notices once from the app config, keeps those that apply to the user's current services,
 * converts them to NoticeUi rows and shows them as a column of cards. NoticesRouteScreen owns the
 * state and the loading, while NoticesScreen only draws whatever list it is given. If the config
 * call throws, the list becomes empty, so the screen shows the empty-state text instead of an
 * error.
 */
package com.calvovex.client.feature.notices

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.api.contract.NoticeTone
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.ui.components.NmCard
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.components.Pill
import com.calvovex.client.core.ui.components.Tone
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.ui.theme.nmText
import com.calvovex.client.core.util.Time
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.notices_empty
import com.calvovex.client.resources.notices_title
import org.jetbrains.compose.resources.stringResource

/** 项目公告：只显示不限服务或与已有服务相关的公告。 */
@Composable
fun NoticesRouteScreen() {
    val graph = LocalAppGraph.current
    val nav = LocalAppNav.current
    // Null means still loading, which is shown differently from an empty result after loading.
    var list by remember { mutableStateOf<List<NoticeUi>?>(null) }
    // Keyed on Unit, so the load runs once per entry into composition, and the service set is read
    // only at that moment.
    LaunchedEffect(Unit) {
        // A null services value counts as no services. Ids become Longs to match notice
        // serviceIds: services 3 and 7 give {3L, 7L}, so serviceIds [7] passes, [9] is dropped,
        // and null or [] passes.
        val svcIds = (graph.services.services.value ?: emptyList()).map { it.id.toLong() }.toSet()
        // The time text falls back from periodDisplay to the formatted startsAt, then to an empty
        // string.
        list = runCatching { graph.api.appConfig().notices }.getOrDefault(emptyList())
            .filter { n -> n.serviceIds.isNullOrEmpty() || n.serviceIds.any { it in svcIds } }
            .map { NoticeUi(it.id, it.title, it.body ?: "", it.periodDisplay ?: it.startsAt?.let { s -> Time.full(s) }.orEmpty(), it.stageLabel, it.tone) }
    }
    NoticesScreen(list, onBack = { nav.back() })
}

@Composable
fun NoticesScreen(list: List<NoticeUi>?, onBack: () -> Unit) {
    val c = Nm.colors
    NmPage(title = stringResource(Res.string.notices_title), onBack = onBack) {
        when {
            list == null -> Box(Modifier.fillMaxWidth().padding(top = 40.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(Modifier.size(24.dp), color = c.navy, strokeWidth = 2.5.dp) }
            list.isEmpty() -> Text(stringResource(Res.string.notices_empty), Modifier.fillMaxWidth().padding(top = 40.dp), color = c.muted, textAlign = TextAlign.Center, style = NmType.note)
            else -> list.forEachIndexed { i, n ->
                NmCard(Modifier.padding(top = if (i == 0) 0.dp else 28.dp)) {
                    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp)) {
                        Row(Modifier, horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                            // weight(1f) gives the title the width left over, which keeps the pill
                            // against the right edge.
                            Text(n.title, Modifier.weight(1f), color = c.ink, style = NmType.rowBold)
                            // A pill appears only when a stage label exists: Danger maps to Bad,
                            // Warning to Warn, and any other tone to Info.
                            n.stage?.let { st -> Pill(st, tone = when (n.tone) { NoticeTone.Danger -> Tone.Bad; NoticeTone.Warning -> Tone.Warn; else -> Tone.Info }) }
                        }
                        Text(n.body, Modifier.padding(top = 6.dp), color = c.text, style = nmText(12.5f, lineHeight = 1.6f))
                        Text(n.time, Modifier.padding(top = 8.dp), color = c.faint, style = NmType.small)
                    }
                }
            }
        }
    }
}
