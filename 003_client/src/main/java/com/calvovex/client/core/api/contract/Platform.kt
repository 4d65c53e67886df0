/*
 * Serializable enum of platforms with lowercase wire names, encoded and decoded through
 * PlatformSerializer.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The generated serializer is kept so PlatformSerializer can take it as its base.
 */
@KeepGeneratedSerializer
@Serializable(with = PlatformSerializer::class)
enum class Platform {
    @SerialName("android") Android,
    @SerialName("ios") Ios,
    @SerialName("macos") Macos,
    @SerialName("windows") Windows,
    @SerialName("linux") Linux,
    @SerialName("unknown") Unknown,
}
