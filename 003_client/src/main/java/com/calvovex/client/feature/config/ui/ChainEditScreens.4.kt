package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType

// Hop picker: title and subtitle, a search box and a height-capped list of hops.
@Composable
fun HopPickerContent(
    state: HopPickerState,
    onQuery: (String) -> Unit,
    onPick: (String) -> Unit,
    onToggleGroup: (String) -> Unit,
) {
    val c = Nm.colors
    Column(Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, top = 2.dp, bottom = 12.dp)) {
            Text(
                state.title,
                style = sheetTitleStyle,
                color = c.ink,
                maxLines = 1,
            )
            // One ellipsized line keeps the header a fixed height.
            Text(
                state.subtitle,
                style = NmType.small,
                color = c.muted,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        SearchBox(
            value = state.query,
            onValue = onQuery,
            modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 6.dp),
        )
        // The cap gives the list a bounded height, so it can still be measured when the sheet
        // offers unbounded height, and longer lists scroll inside it.
        LazyColumn(
            Modifier
                .fillMaxWidth()
                .heightIn(max = 550.dp),
        ) {
            // Rows are emitted into this list through its scope, passed in as this.
            hopPickerItems(state, c, onPick, onToggleGroup, this)
        }
    }
}
