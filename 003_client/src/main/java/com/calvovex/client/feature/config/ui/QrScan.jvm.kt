package com.calvovex.client.feature.config.ui

import androidx.compose.runtime.Composable

/**
 * The QR scan route screen; it simply delegates to HostQrScanRouteScreen.
 */
@Composable
internal fun QrScanRouteScreen() = HostQrScanRouteScreen()
