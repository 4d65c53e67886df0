package com.calvovex.client.core.nav

import kotlinx.serialization.Serializable

/** Full text of one license; [id] identifies the license to show. */
@Serializable data class LicenseRoute(val id: String)
