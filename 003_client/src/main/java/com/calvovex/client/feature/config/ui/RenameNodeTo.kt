/*
 * Renames a node by passing its id and the new name to the repository.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.config.data.NodeRecord

internal suspend fun ConfigRepository.renameNodeTo(rec: NodeRecord, name: String) =
    renameNode(rec.id, name)
