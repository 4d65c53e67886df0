/*
 * Narrows a stream of check progress to just its finished events.
 */
package com.calvovex.client.feature.config.data

import com.calvovex.client.core.engine.CheckProgress
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance

/**
 * Keeps each Done item in its original order and drops every other subtype.
 */
fun Flow<CheckProgress>.doneProgress(): Flow<CheckProgress.Done> =
    filterIsInstance<CheckProgress.Done>()
