package com.calvovex.client.diagnostics.collect

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The pipeline's one view of platform reachability.
 *
 * [changes] and [usable] default to [switches] and [online].
 */
interface Connectivity {
    val online: StateFlow<Boolean>
    val switches: SharedFlow<Long>
    /**
     * Override changes and usable only when they must differ from switches and online.
     */
    val changes: SharedFlow<Long> get() = switches
    val usable: StateFlow<Boolean> get() = online
    val networkId: String
    fun currentOnline(): Boolean
}
