/*
 * Sends a reply to ticket id with its text, an optional report and any screenshots, then merges
 * the server's returned state and message into the loaded thread. The caller owns all the Compose
 * state passed in, so the UI shows progress while sending and clears its inputs only after a
 * successful send. An API error shows a snackbar, and a 409 also bumps reload.
 */
package com.calvovex.client.feature.tickets

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.calvovex.client.AppGraph
import com.calvovex.client.core.api.ApiException
import com.calvovex.client.core.api.contract.TicketDetail
import com.calvovex.client.core.api.contract.TicketReplyForm
import com.calvovex.client.core.api.http.ImagePart
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.diagnostics.api.DiagHttpException

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * Отправляет ответ. sendKey живет до успешной отправки, поэтому повторная попытка
 * уходит с тем же ключом. На 409 увеличиваем счетчик reload, чтобы тред перечитался.
 */
@OptIn(ExperimentalUuidApi::class)
internal suspend fun sendTicketReply(
 shots: SnapshotStateList<Shot>,
 graph: AppGraph,
 id: Long,
 body: String,
 scroll: ScrollState,
 nav: AppNav,
 sending: MutableState<Boolean>,
 reportId: MutableState<String?>,
 sendKey: MutableState<String?>,
 thread: MutableState<TicketDetail?>,
 text: MutableState<String>,
 reload: MutableIntState,
) {
    // The finally block resets this on every exit path, including exceptions that are not caught
    // here.
    sending.value = true
    try {
        // This runs only when a report is selected; otherwise no stays null and the form carries
        // no report.
        val no = reportId.value?.let { ensureUploaded(graph, it) }
        // A key left by a failed attempt is reused. A new key is saved before the request, so a
        // retry after an error sends the same key.
        val key = sendKey.value ?: Uuid.random().toString().also { sendKey.value = it }
        // Each shot's upload becomes one image part, and the form lists the shot names, or null
        // when there are no shots.
        val parts = shots.map { ImagePart(it.upload.name, it.upload.mime, it.upload.bytes) }
        val r = graph.api.replyTicket(
            id,
            TicketReplyForm(body, no, shots.map { it.name }.ifEmpty { null }),
            key,
            parts,
        )
        // The key is cleared only after success, so the next reply gets a new one.
        sendKey.value = null
        if (no != null) graph.reports.linkTicket(no, id)
        // If no thread is loaded it stays null. hasReport never goes back from true to false.
        thread.value = thread.value?.let { t ->
            t.copy(
                state = r.state,
                stateLabel = r.stateLabel,
                hasReport = t.hasReport || no != null,
                messages = t.messages + r.message,
            )
        }
        text.value = ""
        reportId.value = null
        shots.clear()
        graph.tickets.refresh()
        // Int.MAX_VALUE scrolls to the bottom, so the new message comes into view.
        scroll.animateScrollTo(Int.MAX_VALUE)
    } catch (e: ApiException) {
        nav.snack(e.message)
        // The text, shots and sendKey are kept, so after the thread reloads a retry sends the same
        // content with the same key.
        if (e.status == 409) reload.intValue = reload.intValue + 1
    } catch (e: DiagHttpException) {
        nav.snack(e.message)
    } finally {
        sending.value = false
    }
}
