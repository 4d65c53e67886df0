package com.calvovex.client.core.api.http

/** Literals owned by the app, resolved and handed in. */
data class HttpTexts(val network: String, val server: String, val siteDown: String = network)
