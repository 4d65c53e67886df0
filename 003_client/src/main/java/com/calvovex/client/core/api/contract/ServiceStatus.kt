/*
 * Lists the service states used by the API, each tied to a lowercase wire name through
 * @SerialName.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * KeepGeneratedSerializer keeps generatedSerializer() reachable alongside the custom serializer,
 * and ServiceStatusSerializer uses it as its base.
 */
@KeepGeneratedSerializer
@Serializable(with = ServiceStatusSerializer::class)
enum class ServiceStatus {
    @SerialName("provisioning") Provisioning,
    @SerialName("active") Active,
    @SerialName("paused") Paused,
    @SerialName("expired") Expired,
    @SerialName("restricted") Restricted,

    // Fallback for any future or unknown status
    @SerialName("unknown") Unknown
}
