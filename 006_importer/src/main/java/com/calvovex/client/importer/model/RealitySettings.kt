/*
 * Holds Reality parameters: a required public key, a short ID defaulting to empty, and an optional
 * spiderX.
 */
package com.calvovex.client.importer.model

data class RealitySettings(
    val publicKey: String,
    val shortId: String = "",
    val spiderX: String? = null,
)
