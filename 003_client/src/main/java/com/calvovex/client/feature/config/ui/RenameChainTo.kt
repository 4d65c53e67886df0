/*
 * Renames a chain by passing its id and the new name to the repository.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.feature.config.data.ChainRecord
import com.calvovex.client.feature.config.data.ConfigRepository

internal suspend fun ConfigRepository.renameChainTo(ch: ChainRecord, name: String) =
    renameChain(ch.id, name)
