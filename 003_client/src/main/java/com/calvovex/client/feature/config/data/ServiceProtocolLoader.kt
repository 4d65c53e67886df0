/*
 * Fetches one service's detail and stores its protocol in the repository's protocol map, taking
 * the DTO's public connection label when present and otherwise the public link's protocol.
 */
package com.calvovex.client.feature.config.data

import com.calvovex.client.core.model.ServiceSummary

internal class ServiceProtocolLoader(val repository: ConfigRepository) {
    suspend operator fun invoke(s: ServiceSummary) {
        // Keyed by service id; a failed lookup adds no entry.
        runCatching { repository.graph.services.detail(s.id) }.getOrNull()?.let { detail ->
            repository._serviceProtocols.value = repository._serviceProtocols.value +
                (s.id to (detail.dto?.publicConnection?.protocolLabel ?: detail.publicLink.protocol))
        }
    }
}
