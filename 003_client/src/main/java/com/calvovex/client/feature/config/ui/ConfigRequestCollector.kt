/*
 * Reacts to each emitted config request by updating the config sheet state and then consuming the
 * request.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.core.bridge.ConfigRequest
import com.calvovex.client.core.nav.AppNav
import kotlinx.coroutines.flow.FlowCollector

internal class ConfigRequestCollector(
    private val ui: ConfigUi,
    private val nav: AppNav,
) : FlowCollector<ConfigRequest> {
    override suspend fun emit(value: ConfigRequest) {
        if (value is ConfigRequest.OpenImport) ui.sheet = ConfigSheet.Import
        // Runs for every request kind, so kinds other than OpenImport are still cleared.
        nav.consumeConfigRequest()
    }
}
