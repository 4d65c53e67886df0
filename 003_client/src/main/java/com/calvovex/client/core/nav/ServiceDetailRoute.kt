package com.calvovex.client.core.nav

import kotlinx.serialization.Serializable

/** Service detail page. */
@Serializable data class ServiceDetailRoute(val serviceId: String)
