/*
 * Result of a health check: success flag, optional latency and optional error text.
 */
package com.calvovex.client.engine

data class Health(val ok: Boolean, val latencyMs: Long?, val error: String? = null)
