/*
 * Lists the routes a site test can report, each with its lowercase wire name.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keeps generatedSerializer() available as SiteTestViaSerializer's base.
 */
@KeepGeneratedSerializer
@Serializable(with = SiteTestViaSerializer::class)
enum class SiteTestVia {
    @SerialName("tunnel") Tunnel,
    @SerialName("direct") Direct,
    @SerialName("unknown") Unknown,
}
