/*
 * Builds a new-ticket form as a page with a close button and a scrolling column that holds a
 * subject field, a message label and a fixed-height message editor. Values are read from ui
 * (subject, draft), and edits go back through ui.onSubjectChange and ui::onDraftChange. The caller
 * can pass its own scroll state, and a focus requester that lands on the subject field.
 */
package com.calvovex.client.feature.tickets

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.nmText
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.ticket_field_message
import com.calvovex.client.resources.ticket_new_title
import com.calvovex.client.resources.ticket_placeholder
import org.jetbrains.compose.resources.stringResource

// Body of another design (FieldInput, NmSettingsRowTarget, draft); TicketNewScreen.kt has the page. Kept out of the build.
@Composable
fun TicketNewScreen(
    ui: TicketNewUi,
    actions: TicketNewActions,
    scroll: ScrollState = rememberScrollState(),
    contentFocus: FocusRequester? = null,
) {
    // Theme colors are read once here and reused for the editor's surface, border, text and
    // cursor.
    val n = Nm.colors
    // Bold 12.5 style used only for the message label below.
    val overline = nmText(12.5f, FontWeight.Bold)

    // Both a body lambda and trailing content are passed to the frame; closing goes through
    // actions::close with the X icon.
    NmPage(
        title = stringResource(Res.string.ticket_new_title),
        onBack = actions::close,
        backIcon = NmIcon.X,
        body = { pageBody(ui, actions) },
        scrollable = false,
        contentPadding = PaddingValues(0.dp),
    ) {
        // The page scrolls its own column, so the frame adds no scrolling or padding.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(scroll)
                .padding(horizontal = 22.dp, vertical = 20.dp),
        ) {
            // The optional focus requester goes to this field, so a caller holding it can move
            // focus to the subject.
            FieldInput(
                text = ui.subject,
                fieldTarget = NmSettingsRowTarget.AssistSubject,
                ui = ui,
                focusRequester = contentFocus,
            ) { ui.onSubjectChange(it) }
            FieldLabel(stringResource(Res.string.ticket_field_message), overline)

            // One shape feeds clip, background and border, so all three share the same 11dp
            // corners.
            val msgShape = RoundedCornerShape(11.dp)
            // True only while the draft is empty; it drives both the placeholder and the border
            // color.
            val showGhost = ui.draft.isEmpty()
            // The height is fixed at 180dp, so a long draft stays inside this box rather than
            // growing the page.
            Column(
                Modifier.fillMaxWidth().height(180.dp)
                    .clip(msgShape)
                    .background(n.surface, msgShape)
                    .border(1.dp, if (showGhost) n.stroke else n.blue, msgShape)
                    .padding(12.dp),
            ) {
                Box {
                    // The Box stacks its children, so this placeholder sits under the text field
                    // that follows it.
                    if (showGhost) {
                        Text(
                            stringResource(Res.string.ticket_placeholder),
                            style = nmText(14.5f, FontWeight.Normal).copy(color = n.ink3),
                        )
                    }
                    // decorationBox only calls the inner field, which adds no extra chrome; the
                    // placeholder above stands in for a hint.
                    BasicTextField(
                        value = ui.draft,
                        onValueChange = ui::onDraftChange,
                        modifier = Modifier.fillMaxSize()
                            .nmSettingsRowTarget(ui, NmSettingsRowTarget.AssistMessage),
                        textStyle = nmText(14.5f, FontWeight.Normal).copy(color = n.ink),
                        cursorBrush = SolidColor(n.blue),
                        decorationBox = { it() },
                    )
                }
            }
        }
    }
}
