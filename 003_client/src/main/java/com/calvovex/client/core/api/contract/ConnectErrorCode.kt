/*
 * Lists the connect error codes the client recognises, each mapped by @SerialName to its
 * hyphenated wire string, and routes all encoding and decoding through ConnectErrorCodeSerializer,
 * which wraps the generated serializer with Unknown as fallback.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * KeepGeneratedSerializer keeps generatedSerializer() reachable despite the custom serializer,
 * which ConnectErrorCodeSerializer needs.
 */
@KeepGeneratedSerializer
@Serializable(with = ConnectErrorCodeSerializer::class)
enum class ConnectErrorCode {
    /**
     * Only the SerialName reaches the wire, so renaming a constant leaves JSON unchanged.
     */
    @SerialName("NM-2001") NM2001,
    @SerialName("NM-2002") NM2002,
    @SerialName("NM-2003") NM2003,
    @SerialName("NM-2101") NM2101,
    @SerialName("NM-2102") NM2102,
    @SerialName("NM-2103") NM2103,
    @SerialName("NM-2104") NM2104,
    @SerialName("NM-2105") NM2105,
    @SerialName("NM-2106") NM2106,
    @SerialName("NM-2201") NM2201,
    @SerialName("NM-2202") NM2202,
    @SerialName("NM-2203") NM2203,
    @SerialName("NM-2204") NM2204,
    @SerialName("NM-2205") NM2205,
    @SerialName("NM-2206") NM2206,
    @SerialName("NM-2301") NM2301,
    @SerialName("NM-2302") NM2302,
    @SerialName("NM-2401") NM2401,
    @SerialName("NM-2402") NM2402,

    /** Fallback for codes not listed here. */
    @SerialName("unknown") Unknown,
}
