package com.calvovex.client.core.nav

import kotlinx.serialization.Serializable

/** Main signed-in shell. */
@Serializable data object MainRoute
