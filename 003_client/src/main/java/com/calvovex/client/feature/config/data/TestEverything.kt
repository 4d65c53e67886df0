/*
 * Runs the service, node and chain tests as three concurrent jobs, returning once all finish.
 */
package com.calvovex.client.feature.config.data

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** Параллельно проверяет сервисы, узлы и цепочки. */
suspend fun ConfigRepository.testEverything(services: List<String>) {
    coroutineScope {
        launch { testServices(services) }
        // Ids are read when this job runs.
        launch { testNodes(_nodes.value.map { n: NodeRecord -> n.id }) }
        launch { testChains(_chains.value.map { it.id }) }
    }
}
