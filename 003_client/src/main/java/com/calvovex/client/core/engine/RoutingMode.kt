package com.calvovex.client.core.engine

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * How outbound traffic is routed.
 *
 * Serialized by its lowercase label.
 */
@Serializable
enum class RoutingMode {
    /**
     * The serialized form is this label, so renaming the constant alone keeps the same value.
     */
    @SerialName("smart") Smart,
    @SerialName("global") Global,
    @SerialName("subscription") Subscription,
}
