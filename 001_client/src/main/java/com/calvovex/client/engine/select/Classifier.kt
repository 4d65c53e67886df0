/*
 * Turns an attempt's error text and connection-state flags into a Failure (result, phase and
 * code), and reduces a run's attempt reports to a failing step and code, or to an advisory when
 * the run recovered. classify checks keyword groups in a fixed order, so the first match wins.
 * summarizeFailure and successNote ignore skipped attempts. No state is kept between calls.
 */
package com.calvovex.client.engine.select

import com.calvovex.client.engine.AttemptReport
import com.calvovex.client.engine.AttemptResult
import com.calvovex.client.engine.Phase
import com.calvovex.client.engine.Step

/**
 * Classify a failed attempt from its error text, and summarize a run-level outcome. Pure.
 */
object Classifier {

    private val CERT = listOf("unrecognized remote public key", "reality verification failed", "x509:", "certificate", "tls: bad", "unknown authority", "handshake failure", "remote error: tls")
    private val AUTH = listOf("authentication failed", "auth failed", "invalid user", "unauthorized", "wrong password")
    private val RESET = listOf("connection reset", "broken pipe", "forcibly closed", "connection abort")
    private val EOF = listOf("eof", "closed by peer", "unexpected end", "stream closed")
    private val TIMEOUT = listOf("timeout", "timed out", "deadline exceeded", "no recent network activity", "did not complete")
    private val UNREACHABLE = listOf("no route to host", "network is unreachable", "host is unreachable", "host unreachable")

    /**
     * A null text is treated as empty, and matching is on lowercase substrings. Because the order
     * decides, "tls: bad record, connection reset" yields TLS_FAILED, since CERT is checked before
     * RESET. A SOCKS reply of 5 is handled like a refusal. A reply of 3 or 4 is handled like an
     * unreachable host. connectPhase is UDP_HANDSHAKE only when network is exactly "udp".
     */
    fun classify(text: String?, network: String, tcpOk: Boolean?, tunnelUp: Boolean, timedOut: Boolean, socksReply: Int? = null): Failure {
        val t = (text ?: "").lowercase()
        val udp = network == "udp"
        val connectPhase = if (udp) Phase.UDP_HANDSHAKE else Phase.TCP_CONNECT
        fun has(list: List<String>) = list.any { t.contains(it) }
        when {
            has(CERT) -> return Failure(AttemptResult.TLS_FAILED, Phase.TLS_HANDSHAKE, "NM-2203")
            has(AUTH) -> return Failure(AttemptResult.AUTH_FAILED, Phase.AUTH, "NM-2201")
            t.contains("connection refused") || socksReply == 5 -> return if (tcpOk == true) Failure(AttemptResult.RESET, Phase.TLS_HANDSHAKE, "NM-2204") else Failure(AttemptResult.REFUSED, connectPhase, "NM-2102")
            // A reset after the tunnel is up is reported as an auth failure. With tcpOk false it
            // is a connect-phase reset. With tcpOk null or true it is blamed on the TLS handshake.
            has(RESET) -> return if (tunnelUp) Failure(AttemptResult.AUTH_FAILED, Phase.AUTH, "NM-2201")
                else if (tcpOk == false) Failure(AttemptResult.RESET, Phase.TCP_CONNECT, "NM-2102")
                else Failure(AttemptResult.RESET, Phase.TLS_HANDSHAKE, "NM-2204")
            // An EOF on an attempt that timed out skips this branch and is reported by the timeout
            // branch below.
            has(EOF) && !timedOut -> return if (tunnelUp) Failure(AttemptResult.AUTH_FAILED, Phase.AUTH, "NM-2201")
                else Failure(AttemptResult.RESET, Phase.TLS_HANDSHAKE, "NM-2204")
            timedOut || has(TIMEOUT) -> return if (tunnelUp) Failure(AttemptResult.TIMEOUT, Phase.FIRST_BYTE, "NM-2206")
                else if (tcpOk == true) Failure(AttemptResult.TIMEOUT, Phase.TLS_HANDSHAKE, "NM-2202")
                else Failure(AttemptResult.TIMEOUT, connectPhase, "NM-2101")
            // Unreachable hosts get no error code, so they never take part in the handshake code
            // vote.
            has(UNREACHABLE) || socksReply == 3 || socksReply == 4 -> return Failure(AttemptResult.ERROR, connectPhase, null)
            tunnelUp -> return Failure(AttemptResult.ERROR, Phase.FIRST_BYTE, "NM-2206")
            tcpOk == true -> return Failure(AttemptResult.ERROR, Phase.TLS_HANDSHAKE, "NM-2201")
            else -> return Failure(AttemptResult.ERROR, connectPhase, null)
        }
    }

    private val HANDSHAKE_PHASES = setOf(Phase.TLS_HANDSHAKE.wire, Phase.AUTH.wire, Phase.FIRST_BYTE.wire)
    // Tie-break order for equally frequent handshake error codes (earlier wins).
    internal val PRIORITY = listOf("NM-2203", "NM-2201", "NM-2204", "NM-2202", "NM-2206")

    /**
     * With no unskipped attempts the result is NM-2105. whitelistBlocked then overrides every
     * attempt's outcome.
     */
    fun summarizeFailure(attempts: List<AttemptReport>, whitelistBlocked: Boolean): Pair<Step, String> {
        val real = attempts.filter { !it.skipped }
        if (real.isEmpty()) return Step.SELECT_ENTRY to "NM-2105"
        if (whitelistBlocked) return Step.HANDSHAKE to "NM-2205"
        val handshake = real.filter { it.failedPhase in HANDSHAKE_PHASES }
        if (handshake.isNotEmpty()) {
            // The most frequent code wins, and ties go to the code earlier in PRIORITY. Codes not
            // in PRIORITY rank 99, after all listed ones. Example: codes [NM-2204, NM-2201,
            // NM-2204, NM-2201] each count 2, and NM-2201 wins at index 1. If no handshake attempt
            // carries a code, the result is NM-2201.
            val code = handshake.mapNotNull { it.errorCode }.groupingBy { it }.eachCount()
                .entries.sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }
                    .thenBy { PRIORITY.indexOf(it.key).let { i -> if (i < 0) 99 else i } })
                .firstOrNull()?.key ?: "NM-2201"
            return Step.HANDSHAKE to code
        }
        // If all attempts timed out, the code is NM-2101. Otherwise any refused or reset attempt
        // gives NM-2102, and anything else falls back to NM-2101.
        val allTimeout = real.all { it.result == AttemptResult.TIMEOUT.wire }
        if (allTimeout) return Step.SELECT_ENTRY to "NM-2101"
        val refused = real.any { it.result == AttemptResult.REFUSED.wire || it.result == AttemptResult.RESET.wire }
        return Step.SELECT_ENTRY to (if (refused) "NM-2102" else "NM-2101")
    }

    /** Non-fatal advisory when an entry recovered. */
    fun successNote(attempts: List<AttemptReport>, winnerNetwork: String): String? {
        val real = attempts.filter { !it.skipped }
        // Only a run where some attempt failed and one worked gets an advisory.
        if (real.none { it.ok } || real.all { it.ok }) return null
        val tcp = real.filter { it.network == "tcp" }
        val udp = real.filter { it.network == "udp" }
        // NM-2103 means UDP won while TCP was tried and every TCP attempt failed. NM-2104 is the
        // reverse case. Any other mixed outcome gives NM-2106.
        if (winnerNetwork == "udp" && tcp.isNotEmpty() && tcp.none { it.ok }) return "NM-2103"
        if (winnerNetwork == "tcp" && udp.isNotEmpty() && udp.none { it.ok }) return "NM-2104"
        return "NM-2106"
    }
}
