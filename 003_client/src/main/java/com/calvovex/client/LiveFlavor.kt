/*
 * Builds the live flavor: a live connection engine wired from the app graph and the LiveCore
 * factory, an HTTP tunnel taken from that engine, and no demo data.
 */
package com.calvovex.client

import com.calvovex.client.core.api.http.Http
import com.calvovex.client.core.engine.ConnectionEngine
import com.calvovex.client.core.engine.LiveConnectionEngine
import com.calvovex.client.core.engine.LiveCore
import com.calvovex.client.core.engine.LiveEngineDeps
import com.calvovex.client.core.engine.NetworkProbe
import com.calvovex.client.core.engine.PrefsSuccessStore
import com.calvovex.client.core.engine.httpTunnel
import com.calvovex.client.core.engine.liveEngine

/**
 * Live フレーバ。デモデータは持たず([demo] は常に null)、[core] から得た [LiveCore] で Live エンジンを組み立てる。
 */
open class LiveFlavor(
    override val licenses: LicenseSource?,
    private val core: (AppGraph) -> LiveCore,
) : AppFlavor {
    /**
     * This stays null, since nothing in this class assigns it.
     */
    private var demoData: DemoData? = null
    override val demo: DemoData? get() = demoData

    /**
     * The lambdas make userNetwork, exitIpUrl and services.remember run against the graph at each
     * call, while core runs once per engine built.
     */
    override fun engine(g: AppGraph, probe: NetworkProbe): ConnectionEngine = liveEngine(
        LiveEngineDeps(
            g.scope, g.api, g.network, probe, { g.userNetwork() }, { g.exitIpUrl() }, { id, r ->
                g.services.remember(id, r)
            }, g.host.lifecycle, PrefsSuccessStore(g.host.preferences("engine_success")),
            core.invoke(g),
        ),
    )


    /**
     * Returns null for any engine that is not a LiveConnectionEngine.
     */
    override fun tunnel(engine: ConnectionEngine): Http.Tunnel? = (engine as? LiveConnectionEngine)?.httpTunnel()

    override suspend fun prepareVpn(g: AppGraph): Boolean = g.host.tunnel.request()
}
