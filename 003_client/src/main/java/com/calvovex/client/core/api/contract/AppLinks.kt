/*
 * Serializable holder for four required link strings: website, help, privacy and terms.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

@Serializable
data class AppLinks(
    val website: String,
    val help: String,
    val privacy: String,
    val terms: String,
)
