/*
 * Turns a connect target into the display data for a connection, and maps targets to navigation
 * routes. resolve waits for the repository to finish loading, then looks up an imported node or a
 * chain. A missing node, proxy, hop, chain or hop list returns null rather than a partial result.
 * Service targets are not handled here, so resolve and checkRoute return null for them. For
 * chains, exit details come from the app graph's service cache.
 */
package com.calvovex.client.feature.config

import com.calvovex.client.AppGraph
import com.calvovex.client.core.bridge.ConfigFeature
import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.ResolvedTarget
import com.calvovex.client.core.util.Texts
import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.config.data.HopRef
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_chain_sub
import com.calvovex.client.resources.config_chain_sub_foreign
import com.calvovex.client.resources.config_chain_sub_mixed
import com.calvovex.client.resources.config_source_chain
import com.calvovex.client.resources.config_source_mine
import com.calvovex.client.resources.config_source_sub

class ConfigFeatureImpl(
    private val graph: AppGraph,
    private val repo: ConfigRepository,
) : ConfigFeature {

    override suspend fun resolve(target: ConnectTarget): ResolvedTarget? {
        // Service targets return before the repository wait, so they never block on loading.
        if (target is ConnectTarget.Service) return null
        // If loading does not succeed, every target resolves to null.
        if (!repo.awaitLoaded()) return null
        return when (target) {
            is ConnectTarget.Imported -> {
                val rec = repo.node(target.nodeId) ?: return null
                val proxy = repo.proxy(rec) ?: return null
                val hop = repo.hopOf(rec) ?: return null
                // A null subscription marks the node as the user's own. A subscription with zero
                // rules gives null for both rule fields, so rules are fetched only when the count
                // is positive.
                val sub = repo.sub(rec.subId)
                ResolvedTarget(
                    target = target,
                    title = rec.name,
                    sourceLabel = if (sub != null) Texts.getString(Res.string.config_source_sub, sub.name) else Texts.getString(Res.string.config_source_mine),
                    subtitle = "${proxy.protocolLabel} · ${proxy.server}",
                    hops = listOf(hop),
                    subscriptionRules = sub?.ruleCount?.takeIf { it > 0 },
                    subRules = if (sub != null && sub.ruleCount > 0) repo.rules(sub.id) else null,
                )
            }
            is ConnectTarget.Chain -> {
                val chain = repo.chain(target.chainId) ?: return null
                val hops = repo.hopsOf(chain) ?: return null
                // The subtitle names the exit when the last hop is a cached Service; otherwise
                // it says whether the chain is all foreign or mixed.
                val exitService = chain.hops.lastOrNull() as? HopRef.Service
                // If the exit service is not in the cache, exit is null and the subtitle falls
                // back to the foreign or mixed wording.
                val exit = exitService?.let { graph.services.cached(it.serviceId) }
                val subtitle = when {
                    exit != null -> Texts.getString(Res.string.config_chain_sub, hops.size, exit.exitIp, exit.regionLabel)
                    // For example, three hops with an uncached service exit still contain a
                    // service hop, so they get the mixed wording.
                    chain.hops.none { it is HopRef.Service } -> Texts.getString(Res.string.config_chain_sub_foreign, hops.size)
                    else -> Texts.getString(Res.string.config_chain_sub_mixed, hops.size)
                }
                ResolvedTarget(
                    target = target,
                    title = chain.name,
                    sourceLabel = Texts.getString(Res.string.config_source_chain),
                    subtitle = subtitle,
                    hops = hops,
                    subscriptionRules = null,
                )
            }
            is ConnectTarget.Service -> null
        }
    }

    override fun routingRoute(): Any = ConfigRoutingRoute
    override fun newChainRoute(exitServiceId: String): Any =
        ChainEditRoute(exitServiceId = exitServiceId)

    /**
     * Each route carries only one id, and the other id keeps its null default.
     */
    override fun checkRoute(target: ConnectTarget): Any? = when (target) {
        is ConnectTarget.Imported -> ConfigCheckRoute(nodeId = target.nodeId)
        is ConnectTarget.Chain -> ConfigCheckRoute(chainId = target.chainId)
        is ConnectTarget.Service -> null
    }
}
