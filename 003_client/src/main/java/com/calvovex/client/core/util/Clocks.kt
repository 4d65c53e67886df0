package com.calvovex.client.core.util

import kotlin.time.Clock

/**
 * 当前 UTC 毫秒时间戳（墙钟，取自 [kotlin.time.Clock.System]）。
 * 墙钟可被校时回拨，勿当单调时钟用。
 */
fun currentTimeMillis(): Long = Clock.System.now().toEpochMilliseconds()
