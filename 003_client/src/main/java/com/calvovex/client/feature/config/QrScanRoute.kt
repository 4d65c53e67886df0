/*
 * A serializable singleton with no fields, so the QR scan route takes no arguments.
 */
package com.calvovex.client.feature.config

import kotlinx.serialization.Serializable

@Serializable data object QrScanRoute
