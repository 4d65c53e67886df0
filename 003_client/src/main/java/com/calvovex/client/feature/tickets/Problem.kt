/*
 * Lists the kinds of ticket problem, pairing each with a lowercase string code, a string resource
 * for its label and the matching TicketProblem API value, so one choice can be shown, stored and
 * sent.
 */
package com.calvovex.client.feature.tickets

import com.calvovex.client.core.api.contract.TicketProblem
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.ticket_problem_cannot_connect
import com.calvovex.client.resources.ticket_problem_other
import com.calvovex.client.resources.ticket_problem_slow
import com.calvovex.client.resources.ticket_problem_unstable
import com.calvovex.client.resources.ticket_problem_wrong_region
import org.jetbrains.compose.resources.StringResource

/** Ticket problem kinds: wire code, display label resource and API value. */
internal enum class Problem(val code: String, val label: StringResource, val api: TicketProblem) {
    CannotConnect("cannot_connect", Res.string.ticket_problem_cannot_connect, TicketProblem.CannotConnect),
    Slow("slow", Res.string.ticket_problem_slow, TicketProblem.Slow),
    Unstable("unstable", Res.string.ticket_problem_unstable, TicketProblem.Unstable),
    WrongRegion("wrong_region", Res.string.ticket_problem_wrong_region, TicketProblem.WrongRegion),
    Other("other", Res.string.ticket_problem_other, TicketProblem.Other);

    companion object {
        /**
         * Matches the code exactly and returns the first entry that fits; a null, unknown or
         * differently cased code yields null, so "slow" gives Slow but "Slow" gives null.
         */
        fun of(code: String?): Problem? = entries.firstOrNull { it.code == code }
    }
}
