/*
 * Holds one rule's type, payload, target policy and any extra options.
 */
package com.calvovex.client.importer.model

data class ClashRule(
    val type: String,
    val payload: String,
    val policy: String,
    val options: List<String> = emptyList()
) {
    /**
     * Matches no-resolve in any letter case.
     */
    val noResolve: Boolean get() = options.any { it.equals("no-resolve", ignoreCase = true) }
}
