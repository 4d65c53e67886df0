/*
 * Tests the services with the given ids, passing the list unchanged.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.feature.config.data.ConfigRepository

internal suspend fun ConfigRepository.testServiceIds(ids: List<String>) {
    testServices(ids)
}
