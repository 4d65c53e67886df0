/*
 * Describes a proxy group by name and type, listing its member names and whether it uses
 * providers.
 */
package com.calvovex.client.importer.model

data class ProxyGroup(
    val name: String,
    val type: String,
    val members: List<String>,
    val usesProviders: Boolean = false,
)
