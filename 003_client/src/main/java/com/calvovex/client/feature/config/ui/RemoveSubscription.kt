/*
 * Deletes a subscription from the repository, identified only by the record's id.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.config.data.SubRecord

internal suspend fun ConfigRepository.removeSubscription(sub: SubRecord) = deleteSubscription(sub.id)
