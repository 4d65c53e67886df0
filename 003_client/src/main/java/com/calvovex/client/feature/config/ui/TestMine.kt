package com.calvovex.client.feature.config.ui

import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.config.data.NodeRecord

// Tests only the nodes that do not belong to a subscription.
internal suspend fun ConfigRepository.testMine() {
    // Uses one snapshot of nodes, so nodes added later are not tested.
    testNodes(nodes.value.filter { it.subId == null }.map(NodeRecord::id))
}
