package com.calvovex.client.core.engine

import com.calvovex.client.core.model.ServiceStatus

data class CheckResult(
    val target: ConnectTarget,
    val finishedAt: String,
    val tookSeconds: Int,

    // ===== portal block =====
    val serviceStatus: ServiceStatus? = null,
    val trafficLeftBytes: Long? = null,
    val switchOn: Boolean? = null,
    val activeNotices: Int = 0,

    // ===== network block =====
    val networkType: String,
    val carrier: String?,
    val region: String?,
    val dnsV4: Int = 0,
    val dnsV6: Int = 0,
    val dnsOk: Boolean = true,
    val ipv6Ok: Boolean = true,

    // ===== service block =====
    val entryHost: String? = null,
    val transportCount: Int = 0,
    val lineNumbers: List<Int> = emptyList(),
    val matrix: List<EntryRow> = emptyList(),
    val handshakeTransport: Int? = null,
    val handshakeSeconds: Double? = null,
    val exitIp: String? = null,
    val exitExpected: String? = null,
    val exitLocation: String? = null,
    val latencyMs: Int? = null,
    val downloadMbps: Int? = null,

    // ===== host block =====
    val hops: List<HopCheck> = emptyList(),
    val busy: Boolean = false,
) {
    /** Usable = a handshake transport was found, or there are hops and every hop is OK. */
    val usable: Boolean get() =
        handshakeTransport != null || (hops.isNotEmpty() && hops.all { it.ok })

    /**
     * Falls back to 1..transportCount, e.g. 3 gives [1, 2, 3]; 0 gives an empty list.
     */
    val columns: List<Int>
        get() = lineNumbers.ifEmpty { (1..transportCount).toList() }

    /** Columns that failed on every entry that reached at least one column.
     *  A whole-column failure means the transport layer, not an entry, is down. */
    val failedTransports: List<Int>
        get() {
            if (matrix.isEmpty()) return emptyList()
            // Entries with no success are left out so a fully blocked entry cannot mark columns
            // failed. If none remain, all() is vacuously true and every column is returned.
            val rows = matrix.filter { r -> r.results.any { it == true } }
            // Index i of columns lines up with index i of each row's results. A null or missing
            // result does not count as a failure.
            return columns.filterIndexed { i, _ ->
                rows.all { it.results.getOrNull(i) == false }
            }
        }

    /**
     * Includes rows whose results are all false, all null, or empty.
     */
    val blockedEntries: List<String>
        get() = matrix.filter { r -> r.results.none { it == true } }.map { it.ip }
}
