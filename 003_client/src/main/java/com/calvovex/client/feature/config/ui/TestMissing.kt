/*
 * Tests the given missing services by passing their ids on.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.feature.config.data.ConfigRepository

internal suspend fun ConfigRepository.testMissing(missing: List<String>) {
    testServices(missing)
}
