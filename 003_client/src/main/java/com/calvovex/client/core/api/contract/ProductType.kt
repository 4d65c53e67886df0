/*
 * Defines the product types, each encoded as the lowercase string in its SerialName.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The generated serializer is kept so ProductTypeSerializer, which handles encoding, can wrap it.
 */
@OptIn(ExperimentalSerializationApi::class)
@KeepGeneratedSerializer
@Serializable(with = ProductTypeSerializer::class)
enum class ProductType {
    @SerialName("standard") Standard,
    @SerialName("optimized") Optimized,
    @SerialName("unknown") Unknown,
}
