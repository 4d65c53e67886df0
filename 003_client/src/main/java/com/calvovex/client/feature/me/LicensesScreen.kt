/*
 * Shows the list of licenses and the full text of one of them. Each view has a route screen that
 * loads data from the current flavor's license source and a stateless screen that draws it. The
 * list route loads entries and wires navigation. Tapping a row navigates with the entry's id, and
 * the text route then loads the list again, finds the entry with that id and reads its file.
 */
package com.calvovex.client.feature.me

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.nav.LicenseRoute
import com.calvovex.client.core.ui.components.NmCard
import com.calvovex.client.core.ui.components.IconButton
import com.calvovex.client.core.ui.components.ListRow
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.components.TextLink
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.licenses_download_source
import com.calvovex.client.resources.licenses_intro
import com.calvovex.client.resources.licenses_title
import org.jetbrains.compose.resources.stringResource

@Composable
fun LicensesRouteScreen() {
    val nav = LocalAppNav.current
    val graph = LocalAppGraph.current
    // Starts as an empty list, so the card first draws with no rows and fills in when load
    // returns. It reloads whenever graph changes.
    val items by produceState(initialValue = emptyList<LicenseEntry>(), graph) {
        value = Licenses.load(graph.flavor.licenses)
    }
    LicensesScreen(items = items, onBack = nav::back, onOpen = { nav.navigate(LicenseRoute(it.id)) })
}

@Composable
fun LicensesScreen(items: List<LicenseEntry>, onBack: () -> Unit, onOpen: (LicenseEntry) -> Unit) {
    val uri = LocalUriHandler.current
    NmPage(title = stringResource(Res.string.licenses_title), onBack = onBack) {
        Text(
            stringResource(Res.string.licenses_intro),
            style = NmType.note, color = Nm.colors.muted,
            modifier = Modifier.padding(start = 2.dp, end = 2.dp, bottom = 12.dp),
        )
        NmCard {
            // Dividers sit only between rows: with three entries, i = 1 and i = 2 each add one, so
            // there are two dividers and none above the first row.
            items.forEachIndexed { i, entry ->
                if (i > 0) RowDivider()
                // Copied to a local so that a null download makes trailing null, and only entries
                // with a download get the button.
                val download = entry.download
                // The subtitle joins only the non-null parts with a middle dot. Version 1.2 with
                // license MIT gives "1.2 · MIT", one missing part leaves the other alone, and both
                // missing give an empty subtitle.
                ListRow(
                    title = entry.name,
                    subtitle = listOfNotNull(entry.version, entry.license).joinToString(" \u00b7 "),
                    chevron = true,
                    onClick = { onOpen(entry) },
                    trailing = download?.let {
                        {
                            IconButton(
                                icon = NmIcon.Download,
                                // Opening a link may fail when nothing can handle it; the failure is ignored.
                                onClick = { runCatching { uri.openUri(it) } },
                                tint = Nm.colors.navy, size = 40.dp, iconSize = 18.dp,
                                contentDescription = stringResource(Res.string.licenses_download_source),
                            )
                        }
                    },
                )
            }
        }
    }
}

@Composable
fun LicenseTextRouteScreen(id: String) {
    val nav = LocalAppNav.current
    val graph = LocalAppGraph.current
    // Null means loading is not finished. The loader restarts when id or graph changes.
    val loaded by produceState<Pair<LicenseEntry?, String>?>(null, id, graph) {
        val src = graph.flavor.licenses
        val entry = Licenses.load(src).firstOrNull { it.id == id }
        // If no entry has this id, the pair holds a null entry and empty text. The text is also
        // empty when the source is null or read returns null.
        value = entry to (entry?.let { src?.read(it.file) } ?: "")
    }
    // Until loading finishes, the screen draws with no entry and empty text, so the title falls
    // back to the generic licenses title.
    val (entry, text) = loaded ?: (null to "")
    LicenseTextScreen(entry = entry, text = text, onBack = nav::back)
}

@Composable
fun LicenseTextScreen(entry: LicenseEntry?, text: String, onBack: () -> Unit) {
    val c = Nm.colors
    val uri = LocalUriHandler.current
    // Splitting runs again only when text changes, not on every recomposition.
    val paragraphs = remember(text) { Licenses.paragraphs(text) }
    // The page neither scrolls nor pads here, because the LazyColumn below handles scrolling and
    // its own padding.
    NmPage(
        title = entry?.name ?: stringResource(Res.string.licenses_title),
        onBack = onBack,
        scrollable = false,
        contentPadding = PaddingValues(0.dp),
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 6.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The version line and link header appear only when an entry was found.
            if (entry != null) item {
                Column(modifier = Modifier.padding(bottom = 4.dp)) {
                    Text(listOfNotNull(entry.version, entry.license).joinToString(" \u00b7 "),
                        style = NmType.small, color = c.muted)
                    entry.url?.let {
                        // As with the download button, a link that cannot be opened is ignored.
                        TextLink(text = it, onClick = { runCatching { uri.openUri(it) } })
                    }
                }
            }
            items(paragraphs) { p -> Text(p, style = NmType.small, color = c.muted) }
        }
    }
}
