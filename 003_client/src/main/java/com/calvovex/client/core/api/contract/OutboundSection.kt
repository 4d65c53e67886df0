/*
 * Lists the outbound section kinds, each with a lowercase wire token; the custom serializer wraps
 * the generated one.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keeps generatedSerializer() available despite the custom serializer, so
 * OutboundSectionSerializer can use it as its base.
 */
@KeepGeneratedSerializer
@Serializable(with = OutboundSectionSerializer::class)
enum class OutboundSection {
    @SerialName("outbounds") Outbounds,
    @SerialName("endpoints") Endpoints,
    // 兜底：无法识别的分区 token 由 OutboundSectionSerializer 反序列化为此值。
    @SerialName("unknown") Unknown,
}
