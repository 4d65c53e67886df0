package com.calvovex.client.core.engine

import com.calvovex.client.core.api.ClientApi
import com.calvovex.client.core.api.Tagged
import com.calvovex.client.core.api.contract.Profile
import com.calvovex.client.core.diag.PublicNetwork
import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.diagnostics.collect.Connectivity
import com.calvovex.client.engine.select.SuccessStore
import com.calvovex.client.platform.AppLifecycle

import kotlinx.coroutines.CoroutineScope

/** Live 引擎依赖。 */
class LiveEngineDeps(
    val scope: CoroutineScope,
    val api: ClientApi,
    val network: Connectivity,
    val probe: NetworkProbe,
    val publicNet: suspend () -> PublicNetwork,
    /** 出口 IP 端点，由宿主注入。 */
    val exitIpUrl: () -> String,
    /** 默认返回 null。 */
    val profileFetched: suspend (String, Tagged<Profile>) -> ServiceProfile? = { _, _ -> null },
    val lifecycle: AppLifecycle,
    val successStore: SuccessStore,
    val core: LiveCore,
)
