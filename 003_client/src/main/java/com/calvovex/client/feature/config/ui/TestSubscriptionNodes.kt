package com.calvovex.client.feature.config.ui

import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.config.data.SubRecord

/** Tests every node that belongs to this subscription. */
internal suspend fun testSubscriptionNodes(repo: ConfigRepository, sub: SubRecord) {
    // Passes the subscription's current node ids; with no nodes this is an empty list.
    repo.testNodes(repo.subNodes(sub.id).map { it.id })
}
