package com.calvovex.client.core.nav

import kotlinx.serialization.Serializable

/** Notices screen route. */
@Serializable data object NoticesRoute
