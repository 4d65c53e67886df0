package com.calvovex.client.core.nav

import kotlinx.serialization.Serializable

/** List of app licenses; each entry opens its full text via [LicenseRoute]. */
@Serializable data object LicensesRoute
