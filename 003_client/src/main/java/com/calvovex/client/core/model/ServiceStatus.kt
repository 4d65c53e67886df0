/*
 * Lists five service states, which kotlinx.serialization encodes and decodes as the lowercase
 * strings given in each @SerialName.
 */
package com.calvovex.client.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable enum class ServiceStatus {
    @SerialName("active") Active,
    @SerialName("provisioning") Provisioning,
    @SerialName("paused") Paused,
    @SerialName("suspended") Suspended,
    @SerialName("expired") Expired,
}
