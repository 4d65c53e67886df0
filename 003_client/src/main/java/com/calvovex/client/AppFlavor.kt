package com.calvovex.client

import com.calvovex.client.core.api.http.Http
import com.calvovex.client.core.engine.ConnectionEngine
import com.calvovex.client.core.engine.NetworkProbe

/**
 * The per-flavour contract: the hooks in which the app's flavours differ.
 */
interface AppFlavor {

    /**
     * The [ConnectionEngine] this flavour connects through, built from [g] and [probe].
     */
    fun engine(g: AppGraph, probe: NetworkProbe): ConnectionEngine

    /**
     * The flavour's in-tunnel `Http`, or null by default.
     */
    fun tunnel(engine: ConnectionEngine): Http.Tunnel? = null

    /** Prepare the OS tunnel; the flag reports the outcome. */
    suspend fun prepareVpn(g: AppGraph): Boolean

    /** Demo fixtures, or null when the flavour has none. */
    val demo: DemoData?

    /** The [LicenseSource], or null by default. */
    val licenses: LicenseSource? get() = null
}
