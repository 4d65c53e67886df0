/*
 * Suspends until the flow emits true, and throws if it completes first.
 */
package com.calvovex.client.feature.config.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

internal val awaitLoadedValue: suspend (Flow<Boolean>) -> Unit = { flow -> flow.first { it } }
