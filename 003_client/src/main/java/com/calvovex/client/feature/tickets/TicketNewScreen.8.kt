package com.calvovex.client.feature.tickets

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.components.Banner
import com.calvovex.client.core.ui.components.NmTextField
import com.calvovex.client.core.ui.components.NoteRow
import com.calvovex.client.core.ui.components.Tone
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.theme.NmColors
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.ticket_new_add_shots
import com.calvovex.client.resources.ticket_new_attach_report
import com.calvovex.client.resources.ticket_new_attachments
import com.calvovex.client.resources.ticket_new_content
import com.calvovex.client.resources.ticket_new_more_shots
import com.calvovex.client.resources.ticket_new_note
import com.calvovex.client.resources.ticket_new_problem
import com.calvovex.client.resources.ticket_new_service
import com.calvovex.client.resources.ticket_new_site
import com.calvovex.client.resources.ticket_new_site_hint
import com.calvovex.client.resources.ticket_new_subject
import com.calvovex.client.resources.ticket_no_service
import org.jetbrains.compose.resources.stringResource

/**
 * Upper bound on attached shots; the add-shots button is shown only while fewer than this many are
 * attached, so at 8 it disappears.
 */
internal const val MAX_SHOT_COUNT = 8

/** Scrollable body of the new-ticket page: verdict banner, service, problem, subject, content, site, attachments and note. */
@Composable
private fun TicketNewScreenContent(
    scroll: ScrollState,
    ui: TicketNewUi,
    actions: TicketNewActions,
    c: NmColors,
    label: TextStyle,
    contentFocus: FocusRequester,
) = Column(
    modifier = Modifier
        .fillMaxSize()
        .verticalScroll(scroll)
        .padding(start = 16.dp, top = 6.dp, end = 16.dp, bottom = 28.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
) {
    // The banner shows only when a verdict exists, and it gets an action only when both the label
    // and the URL are non-null.
    ui.verdict?.let { verdict ->
        Banner(
            tone = Tone.Warn,
            modifier = Modifier.padding(bottom = 22.dp),
            title = verdict.title,
            body = verdict.detail?.let { AnnotatedString(it) },
            action = if (verdict.actionLabel != null && verdict.actionUrl != null) {
                {
                    verdictAction(verdict, actions, c)
                }
            } else {
                null
            },
        )
    }
    // Read-only field: typing is ignored and taps open the service picker. With no service chosen,
    // the fallback text is displayed.
    NmTextField(
        value = ui.service ?: stringResource(Res.string.ticket_no_service),
        onValueChange = {},
        label = stringResource(Res.string.ticket_new_service),
        leadingIcon = NmIcon.Route,
        trailing = {
            serviceAccessory(c)
        },
        onClick = actions::servicePicker,
    )

    Text(
        stringResource(Res.string.ticket_new_problem),
        modifier = Modifier.padding(
            start = 2.dp,
            top = 22.dp,
            end = 2.dp,
            bottom = 8.dp,
        ),
        color = c.ink,
        style = label,
    )

    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        attachmentButtons(
            ui = ui,
            actions = actions,
        )
    }

    NmTextField(
        value = ui.subject,
        onValueChange = actions::subjectChanged,
        label = stringResource(Res.string.ticket_new_subject),
        modifier = Modifier.padding(top = 22.dp),
        error = ui.errors.subject,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
    )
    NmTextField(
        value = ui.content,
        onValueChange = actions::contentChanged,
        label = stringResource(Res.string.ticket_new_content),
        modifier = Modifier.padding(top = 18.dp),
        multiline = true,
        error = ui.errors.content,
        focusRequester = contentFocus,
        previewFocus = ui.previewFocus,
    )

    // The site field appears only after a service is chosen.
    if (ui.service != null) {
        NmTextField(
            value = ui.site,
            onValueChange = actions::siteChanged,
            label = stringResource(Res.string.ticket_new_site),
            modifier = Modifier.padding(top = 18.dp),
            leadingIcon = NmIcon.Globe,
            placeholder = stringResource(Res.string.ticket_new_site_hint),
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Done,
                keyboardType = KeyboardType.Uri,
            ),
        )
    }

    Text(
        stringResource(Res.string.ticket_new_attachments),
        modifier = Modifier.padding(
            start = 2.dp,
            top = 22.dp,
            end = 2.dp,
            bottom = 8.dp,
        ),
        color = c.ink,
        style = label,
    )

    // An attached report replaces the attach button. The button shows only when no report exists
    // and attaching is allowed.
    if (ui.report != null) {
        ReportCard(
            r = ui.report,
            onRemove = actions::reportRemoved,
        )
    } else {
        if (ui.canAttachReport) {
            DashedButton(
                text = stringResource(Res.string.ticket_new_attach_report),
                icon = NmIcon.File,
                onClick = actions::reportAttached,
            )
        }
    }

    if (ui.shots.isNotEmpty()) {
        FlowRow(
            modifier = Modifier.padding(top = (if (ui.report == null && !ui.canAttachReport) 0 else 10).dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            shotButtons(
                ui = ui,
                actions = actions,
            )
        }
    }

    // Checked separately from the shot row so the button stays visible alongside existing shots
    // until the limit.
    if (ui.shots.size < MAX_SHOT_COUNT) {
        // True only when nothing sits under the attachments heading (no report card, no
        // attach-report button, no shot row), so the button goes flush with the heading instead of
        // taking the 10dp gap.
        val first = ui.report == null && !ui.canAttachReport && ui.shots.isEmpty()
        DashedButton(
            text = if (ui.shots.isEmpty()) {
                stringResource(Res.string.ticket_new_add_shots)
            } else {
                // The current count fills the string's placeholder, e.g. three shots attached
                // gives the "more shots" text with 3.
                stringResource(Res.string.ticket_new_more_shots, ui.shots.size)
            },
            icon = NmIcon.Image,
            onClick = actions::shotAdded,
            modifier = Modifier.padding(top = (if (first) 0 else 10).dp),
        )
    }

    NoteRow(
        text = stringResource(Res.string.ticket_new_note),
        modifier = Modifier.padding(
            start = 2.dp,
            top = 20.dp,
            end = 2.dp,
        ),
        icon = NmIcon.Clock,
    )
}
