package com.calvovex.client.core.nav

import kotlinx.serialization.Serializable

/** Report page for [reportId]. */
@Serializable data class ReportRoute(val reportId: String)
