/*
 * Refreshes a subscription by its id, and callers read a non-null result as error text.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.config.data.SubRecord

internal suspend fun ConfigRepository.refreshSubscription(sub: SubRecord): String? = refresh(sub.id)
