/*
 * Lists the basis values, each with a snake_case wire name; encoding and decoding go through
 * ServerSeenBasisSerializer.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keeping the generated serializer lets ServerSeenBasisSerializer wrap it as its base.
 */
@KeepGeneratedSerializer
@Serializable(with = ServerSeenBasisSerializer::class)
enum class ServerSeenBasis {
    @SerialName("this_request") ThisRequest,
    @SerialName("same_network") SameNetwork,
    @SerialName("unknown") Unknown,
}
