/*
 * Implements ConnectionEngine around a NetworkProbe, holding a ConnectEngine core, a CoreChecker
 * built on that core, and a five-permit semaphore that caps concurrent service checks.
 */
package com.calvovex.client.core.engine

import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.engine.CheckOptions
import com.calvovex.client.engine.ConnectEngine
import com.calvovex.client.engine.CoreChecker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

class LiveConnectionEngine(
    private val probe: NetworkProbe,
) : ConnectionEngine {

    private val core: ConnectEngine = ConnectEngine.create()
    /**
     * Must stay declared after core, since Kotlin runs property initializers in order and core
     * would otherwise still be unset here.
     */
    private val checker: CoreChecker = CoreChecker.create(core)

    /** Limits how many service checks run at the same time. */
    private val checkSlots = Semaphore(5)

}
