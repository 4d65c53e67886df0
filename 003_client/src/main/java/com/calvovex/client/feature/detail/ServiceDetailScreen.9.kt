package com.calvovex.client.feature.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.api.contract.Traffic
import com.calvovex.client.core.ui.components.Meter
import com.calvovex.client.core.ui.components.NoteRow
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.theme.NmColors
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.ui.theme.nmText
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.detail_percent
import com.calvovex.client.resources.detail_remaining
import com.calvovex.client.resources.detail_of_limit
import org.jetbrains.compose.resources.stringResource
import kotlin.math.roundToInt

// Body of the usage card: the used and limit figures, the meter, the remaining and percent line,
// and the optional rule note.
@Composable
private fun DetailBodyContent(
    traffic: Traffic,
    colors: NmColors,
    nmCard: ColumnScope,
) {
                Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp)) {
                    // Baseline alignment keeps the 20sp used figure and the smaller limit text on
                    // one text line.
                    Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(traffic.usedDisplay ?: "",
                            modifier = Modifier.alignByBaseline(),
                            color = colors.ink,
                            style = nmText(20f, FontWeight.Bold))
                        traffic.limitDisplay?.let {
                            Text(
                                stringResource(Res.string.detail_of_limit, it),
                                modifier = Modifier.alignByBaseline(),
                                style = NmType.small,
                                color = colors.muted,
                            )
                        }
                    }
                    // A missing percent counts as 0, so the meter is empty and the label reads 0
                    // %. The fraction is percent over 100: 42.5 gives 0.425. Warning needs an
                    // alert threshold, and is on once percent reaches it.
                    val pct = traffic.percent ?: 0.0
                    Meter(
                        fraction = (pct / 100).toFloat(),
                        modifier = Modifier.padding(top = 10.dp),
                        warn = traffic.alertPercent != null && pct >= traffic.alertPercent!!,
                    )
                    Row(Modifier.fillMaxWidth().padding(top = 6.dp), verticalAlignment = Alignment.Top) {
                        // With no remaining value this still draws an empty, weighted text, so the
                        // percent stays at the right edge.
                        Text(traffic.remainingDisplay?.let { stringResource(Res.string.detail_remaining, it) } ?: "",
                            style = NmType.small, color = colors.muted,
                            modifier = Modifier.weight(1f))
                        // Rounds to the nearest whole number, so 99.6 shows as 100. roundToInt
                        // throws on NaN.
                        Text(
                            stringResource(Res.string.detail_percent, pct.roundToInt()),
                            style = NmType.small, color = colors.muted,
                        )
                    }
                }
                // The divider is drawn only together with a note.
                traffic.ruleNote?.let {
                    RowDivider()
                    NoteRow(it, Modifier.padding(start = 16.dp, top = 11.dp, end = 16.dp, bottom = 12.dp))
                }
}
