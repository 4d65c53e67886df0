package com.calvovex.client.core.nav

import kotlinx.serialization.Serializable

/**
 * Read-only rendered view of one document, named by [doc].
 */
@Serializable
data class DocRoute(val doc: String)
