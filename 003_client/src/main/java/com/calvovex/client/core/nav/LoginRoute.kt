package com.calvovex.client.core.nav

import kotlinx.serialization.Serializable

/** Login screen. */
@Serializable data object LoginRoute
