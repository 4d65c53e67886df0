/*
 * Starts the repository's test of everything through one call.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.feature.config.data.ConfigRepository

internal suspend fun ConfigRepository.testAll() {
    testEverything()
}
