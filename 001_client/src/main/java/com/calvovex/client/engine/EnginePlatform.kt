package com.calvovex.client.engine

import kotlin.time.Clock

/** Wall-clock ms. */
fun nowMs(): Long = Clock.System.now().toEpochMilliseconds()
