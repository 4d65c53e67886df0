package com.calvovex.client.importer.subscription

/** The `subscription-userinfo` quota block: byte counters and an expiry (unix seconds). */
data class SubscriptionUserInfo(
    val upload: Long? = null,
    val download: Long? = null,
    val total: Long? = null,
    val expire: Long? = null, // unix seconds
) {
    /**
     * A missing counter counts as 0: upload 10 and no download give 10.
     */
    val used: Long? get() = if (upload == null && download == null) null else (upload ?: 0) + (download ?: 0)

    /** Remaining bytes; 0 when over quota. Null when total or usage unknown. */
    val remaining: Long? get() {
        val t = total ?: return null
        val u = used ?: return null
        // Usage above total gives 0, not a negative number.
        return (t - u).coerceAtLeast(0)
    }

    val hasTraffic: Boolean get() = total != null && total > 0
}
