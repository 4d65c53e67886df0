package com.calvovex.client

import com.calvovex.client.core.api.contract.AppConfig

/**
 * Fetches the app config straight from [graph.rawApi]; used as the `fetch` callback of
 * `SharedAppConfig` (graph.configs).
 */
class AppGraphConfigs(private val graph: AppGraph) : suspend () -> AppConfig {
    /**
     * Uses rawApi, whereas AppGraphCheckSource.appConfig goes through graph.api.
     */
    override suspend fun invoke(): AppConfig = graph.rawApi.appConfig()
}
