package com.calvovex.client.core.nav

import kotlinx.serialization.Serializable

/** Export-manager screen for the service identified by [serviceId]. */
@Serializable data class ExportRoute(val serviceId: String)
