/*
 * Log kinds serialized under lowercase names; KeepGeneratedSerializer keeps the plugin-generated
 * serializer reachable so CoreLogKindSerializer can wrap it.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@KeepGeneratedSerializer
@Serializable(with = CoreLogKindSerializer::class)
enum class CoreLogKind {
    @SerialName("warn") Warn,
    @SerialName("error") Error,
    @SerialName("unknown") Unknown
}
