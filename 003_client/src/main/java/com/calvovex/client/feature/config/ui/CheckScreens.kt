/*
 * Draws two check-report pages, one for an imported node and one for a chain, purely from the
 * state objects passed in. Both wrap their content in NmPage with the same title and state.name as
 * subtitle, stack sections with Sections, draw each step through CheckStepRow and end with
 * CheckButtons. runningSteps builds a step list for a check still in progress from a list of
 * titles and the current index.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calvovex.client.core.ui.components.Banner
import com.calvovex.client.core.ui.components.BtnStyle
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.NmCard
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.components.RowDivider
import com.calvovex.client.core.ui.components.SectionHeader
import com.calvovex.client.core.ui.components.Sections
import com.calvovex.client.core.ui.components.Tone
import com.calvovex.client.core.ui.icons.DashedDot
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.icons.SpinnerIcon
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_chain_steps
import com.calvovex.client.resources.config_check_banner
import com.calvovex.client.resources.config_check_mask_title
import com.calvovex.client.resources.config_check_result
import com.calvovex.client.resources.config_check_title
import org.jetbrains.compose.resources.stringResource

/*
 * Страницы отчёта проверки: ImportedCheckScreen (импортированный узел) и ChainCheckScreen (цепь).
 * Здесь только отрисовка готового состояния.
 */

// ─── Одна строка отчёта ───────────────────────────────────────────────────────

/** Строка шага отчёта: значок статуса, заголовок, необязательный текст и задержка справа. */
@Composable
fun CheckStepRow(step: CheckStep, verticalPadding: Dp, modifier: Modifier = Modifier) {
    val c = Nm.colors
    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = verticalPadding),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Значок статуса 17dp: ✓ / ✗ / спиннер / пунктирный кружок.
    Box(modifier = Modifier.padding(top = 1.dp).size(17.dp), contentAlignment = Alignment.Center) {
      // Each tone gets its own glyph and colour. The spinner is 16dp inside the fixed 17dp box and
      // is centred, so the title column starts at the same x whatever the tone.
      when (step.tone) {
        StepTone.Ok -> NmIconView(NmIcon.Okc, size = 17.dp, tint = c.ok)
        StepTone.Bad -> NmIconView(NmIcon.Badc, size = 17.dp, tint = c.bad)
        StepTone.Running -> SpinnerIcon(tint = c.navy, size = 16.dp)
        StepTone.Wait -> DashedDot(tint = c.faint, size = 17.dp)
      }
    }
        // weight(1f) gives the text column all width not used by the icon and latency, which keeps
        // the latency pinned to the right edge even for short titles.
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = step.title,
                style = NmType.bodySemi,
                color = if (step.tone == StepTone.Wait) c.faint else c.ink,
            )
            // A null text draws only the title. For a Bad step the subtext takes the bad colour so
            // the error message stands out.
            step.text?.let { sub ->
                Text(
                    text = sub,
                    style = NmType.small.copy(lineHeight = 18.sp),
                    color = if (step.tone == StepTone.Bad) c.bad else c.muted,
                )
            }
        }
        // With no latency nothing is drawn on the right and the text column takes that space too.
        // step.plus is passed through to LatencyText unchanged.
        step.latency?.let { tail ->
            LatencyText(tail, Modifier.padding(top = 1.dp), step.plus)
        }
    }
}

/** Шаги отчёта по текущему индексу: до [current] — Ok, на [current] — Running с [runningText],
 * дальше — Wait. */
fun runningSteps(titles: List<String>, current: Int, runningText: String): List<CheckStep> =
    titles.mapIndexed { i, t ->
        when {
            // Example: titles [A, B, C] with current = 1 gives A Ok, B Running with runningText, C
            // Wait. If current is at least titles.size, every step is Ok and none runs. If current
            // is negative, every step is Wait.
            i < current -> CheckStep(t, null, StepTone.Ok)
            i == current -> CheckStep(t, AnnotatedString(runningText), StepTone.Running)
            else -> CheckStep(t, null, StepTone.Wait)
        }
    }

// ─── Config: imported check ───────────────────────────────────────────────────

/**
 * Страница проверки импортированного узла: баннер, список шагов, блок параметров [ImportedCheckState.mask]
 * и пара кнопок.
 */
@Composable
fun ImportedCheckScreen(
    state: ImportedCheckState,
    onBack: () -> Unit,
) {
    val c = Nm.colors
    NmPage(
        title = stringResource(Res.string.config_check_title),
        subtitle = state.name,
        onBack = onBack,
    ) {
        Sections {
            // This banner is always shown with the Info tone and no title, unlike the chain page,
            // where the banner is optional.
            Banner(Tone.Info, null, stringResource(Res.string.config_check_banner))
            Column {
                SectionHeader(title = stringResource(Res.string.config_check_result))
                NmCard {
                    Column(
                        modifier = Modifier.padding(vertical = 4.dp),
                        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
                    ) {
                        // Steps here use 8dp vertical padding and no dividers. The chain page uses
                        // 9dp with dividers between rows.
                        for (s in state.steps) CheckStepRow(s, verticalPadding = 8.dp)
                    }
                }
            }
            Column {
                SectionHeader(title = stringResource(Res.string.config_check_mask_title))
                NmCard {
                    Column(modifier = Modifier.padding(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 12.dp)) {
                        // One MaskLine per key-value entry, in the order state.mask yields them.
                        // An empty mask leaves the card holding only its padding.
                        for ((k, v) in state.mask) MaskLine(k, v)
                    }
                }
                // The buttons sit inside the mask section column, directly under its card, with a
                // 14dp gap.
                CheckButtons(state.left, state.right, modifier = Modifier.padding(top = 14.dp))
            }
        }
    }
}

/**
 * The key column is fixed at 54dp and limited to one line so every value starts at the same x.
 * Both texts share a 21sp line height so the key lines up with the first line of a wrapped mono
 * value.
 */
@Composable
private fun MaskLine(key: String, value: String) {
    val c = Nm.colors
    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = key, modifier = Modifier.width(54.dp),
            style = NmType.small.copy(lineHeight = 21.sp), color = c.muted, maxLines = 1,
        )
        Text(
            text = value, modifier = Modifier.weight(1f),
            style = NmType.mono.copy(fontSize = 11.5.sp, lineHeight = 21.sp), color = c.text,
        )
    }
}

/** Пара кнопок в ряд, каждая делит ширину поровну; кнопка, равная `null`, не рисуется. */
@Composable
fun CheckButtons(left: CheckButton?, right: CheckButton?, modifier: Modifier = Modifier) {
    // Both buttons weigh 1f, so two buttons split the row evenly and a lone button fills the whole
    // width.
    Row(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        left?.let {
            // The left button uses the Ghost style; the right one keeps NmButton's default style.
            NmButton(text = it.text, onClick = it.onClick, modifier = Modifier.weight(1f), style = BtnStyle.Ghost, icon = it.icon)
        }
        right?.let {
            NmButton(text = it.text, onClick = it.onClick, modifier = Modifier.weight(1f), icon = it.icon)
        }
    }
}

// ─── Config: chain check ──────────────────────────────────────────────────────

/**
 * Страница проверки цепи: необязательный баннер, шаги с разделителями и временем в заголовке,
 * пара кнопок.
 */
@Composable
fun ChainCheckScreen(
    state: ChainCheckState,
    onBack: () -> Unit,
) {
    val c = Nm.colors
    NmPage(
        title = stringResource(Res.string.config_check_title),
        subtitle = state.name,
        onBack = onBack,
    ) {
        Sections {
            // The banner is destructured into tone, title and text in that order. A null banner
            // draws nothing.
            state.banner?.let { (tone, t, s) ->
                Banner(tone, t, s)
            }
            Column {
                // state.time is shown at the right of the section header.
                SectionHeader(title = stringResource(Res.string.config_chain_steps), trailing = state.time)
                NmCard {
                    // A divider goes before every step except the first, so n steps get n−1
                    // dividers.
                    state.steps.forEachIndexed { i, s ->
                        if (i > 0) RowDivider()
                        CheckStepRow(s, verticalPadding = 9.dp)
                    }
                }
            }
            // Unlike the imported page, the buttons here are a direct child of Sections with no
            // extra top padding.
            CheckButtons(state.left, state.right)
        }
    }
}
