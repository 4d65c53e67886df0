/*
 * Tests every node of the given subscription by mapping its node records to ids.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.config.data.NodeRecord

internal suspend fun ConfigRepository.testSub(id: String) {
    testNodes(subNodes(id).map(NodeRecord::id))
}
