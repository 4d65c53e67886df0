/*
 * Tests one chain by passing its id to testChains as a single-item list.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.feature.config.data.ConfigRepository

/** 链测试的后台调用，经 [ConfigRepository.runInBackground] 执行。 */
internal suspend fun ConfigRepository.runChainTest(id: String) {
    testChains(listOf(id))
}
