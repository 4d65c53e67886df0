package com.calvovex.client.importer.chain

/** [issues] 全量。 */
data class ChainCheck(val issues: List<ChainIssue>) {
    /** 无 blocking = 可存。warning 不挡保存。 */
    val canSave: Boolean get() = issues.none { it.blocking }

    /** 需要 UDP 测速(探测)的 hop = 各 UDP 未测问题的 prev。 */
    val needsUdpTest: List<Int> get() = issues.filterIsInstance<ChainIssue.UdpUntested>().map { it.prev }.distinct()

    /**
     * Splits issues into two disjoint lists; canSave is true exactly when this one is empty.
     */
    val blocking: List<ChainIssue> get() = issues.filter { it.blocking }
    val warnings: List<ChainIssue> get() = issues.filter { !it.blocking }
}
