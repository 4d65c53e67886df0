package com.calvovex.client.core.engine

/** Почему применение изменения отложено. */
enum class PendingReason { PowerSaving, ReconnectFailed }
