package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Who applied a change.
 */
@KeepGeneratedSerializer
@Serializable(with = ChangeActorSerializer::class)
enum class ChangeActor {
    /**
     * Only these serial names are matched on the wire. Renaming a Kotlin constant leaves the
     * encoded value unchanged.
     */
    @SerialName("calvovex")
    Calvovex,
    @SerialName("user")
    User,

    /**
     * Sentinel for unrecognized wire values. [ChangeActorSerializer] maps an unknown
     * value to this constant instead of throwing during deserialization.
     */
    @SerialName("unknown")
    Unknown,
}
