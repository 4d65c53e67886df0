package com.calvovex.client

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** 提供 [AppGraph] 的 CompositionLocal;未提供时报错。 */
val LocalAppGraph = staticCompositionLocalOf<AppGraph> { error("没有 AppGraph") }

/**
 * All four durations are in milliseconds: 30 s, 3 s, 60 s and 5 s.
 */
private const val IP_REUSE_MS = 30_000L

private const val IP_WAIT_MS = 3_000L

private const val FRESH_LIST_MS = 60_000L

private const val SESSION_WAIT_MS = 5_000L
