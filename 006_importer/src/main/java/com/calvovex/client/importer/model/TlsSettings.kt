/*
 * Groups a node's optional TLS options, with insecure and disableSni off and an empty ALPN list by
 * default.
 */
package com.calvovex.client.importer.model

data class TlsSettings(
    val serverName: String? = null,
    val insecure: Boolean = false,
    val alpn: List<String> = emptyList(),
    val fingerprint: String? = null,
    val reality: RealitySettings? = null,
    val disableSni: Boolean = false
)
