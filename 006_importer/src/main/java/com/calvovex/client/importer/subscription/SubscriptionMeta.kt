package com.calvovex.client.importer.subscription

/** Metadata a subscription response advertises, decoded from its headers. */
data class SubscriptionMeta(
    val title: String? = null,
    val userInfo: SubscriptionUserInfo? = null,
    /** Provider-suggested refresh interval, in hours. Null = none advertised. */
    val updateIntervalHours: Int? = null,
    val webPageUrl: String? = null,
)
