package com.calvovex.client.core.engine

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * What a connect is aimed at.
 *
 *   - [Service]: a service, by id.
 *   - [Imported]: an imported node, by id.
 *   - [Chain]: a saved chain, by id.
 */
@Serializable
sealed interface ConnectTarget {
    /**
     * The SerialName strings are the stored type tags, so changing one stops previously serialized
     * targets from decoding.
     */
    @Serializable
    @SerialName("service")
    data class Service(val serviceId: String) : ConnectTarget

    @Serializable
    @SerialName("imported")
    data class Imported(val nodeId: String) : ConnectTarget

    @Serializable
    @SerialName("chain")
    data class Chain(val chainId: String) : ConnectTarget
}
