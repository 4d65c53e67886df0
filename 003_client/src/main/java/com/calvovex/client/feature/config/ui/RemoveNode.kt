/*
 * Deletes a node from the repository using only the record's id field.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.config.data.NodeRecord

internal suspend fun ConfigRepository.removeNode(rec: NodeRecord) = deleteNode(rec.id)
