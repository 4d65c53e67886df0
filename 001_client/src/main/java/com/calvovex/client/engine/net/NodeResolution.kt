package com.calvovex.client.engine.net

/** Outcome of a host lookup; [ok] is true when at least one address was found. */
data class NodeResolution(
    val host: String,
    val addresses: List<String>,
    val via: String?,
    val tried: List<String>,
) {
    /**
     * Computed from addresses alone; via and tried never affect success.
     */
    val ok: Boolean get() = addresses.isNotEmpty()
}
