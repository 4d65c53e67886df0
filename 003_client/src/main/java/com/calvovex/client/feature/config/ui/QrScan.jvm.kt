package com.calvovex.client.feature.config.ui

import androidx.compose.runtime.Composable

/**
 * JVM actual of the expected screen; it simply delegates to HostQrScanRouteScreen.
 */
@Composable
internal fun QrScanRouteScreen() = HostQrScanRouteScreen()
