/*
 * Hop references are serialized polymorphically, with serial names "node" and "service" choosing
 * which variant decodes.
 */
package com.calvovex.client.feature.config.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 指向节点（node）或服务（service）的引用。 */
@Serializable
sealed interface HopRef {
    @Serializable
    @SerialName("node")
    data class Node(val nodeId: String) : HopRef

    @Serializable
    @SerialName("service")
    data class Service(val serviceId: String) : HopRef
}
