/*
 * Suspending extension that deletes a chain from the repository using its id alone.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.feature.config.data.ChainRecord
import com.calvovex.client.feature.config.data.ConfigRepository

suspend fun ConfigRepository.deleteChainAction(ch: ChainRecord) {
    deleteChain(ch.id)
}
