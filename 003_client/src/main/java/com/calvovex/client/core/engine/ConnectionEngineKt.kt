@file:JvmName("ConnectionEngineKt")

package com.calvovex.client.core.engine

import com.calvovex.client.core.model.ServiceDetail
import com.calvovex.client.core.model.ServiceStatus

/** `null`, если подключение разрешено;
 * иначе — причина (оба сигнала сервера: статус + connectionSwitch). */
fun ServiceDetail.blockedCause(): FailCause? = when {
    // Order matters: expiry wins over pause, and the switch is checked only for a service that is
    // Active.
    summary.status == ServiceStatus.Expired -> FailCause.ServiceExpired
    // Reasons are compared as exact strings; a null or unknown pause reason becomes ServicePaused.
    summary.status == ServiceStatus.Paused && summary.pause?.reason == "traffic_exhausted" -> FailCause.TrafficExhausted // server-paused при исчерпании трафика — трафик, not switchoff
    summary.status == ServiceStatus.Paused && summary.pause?.reason == "connection_off" -> FailCause.SwitchOff
    summary.status != ServiceStatus.Active -> FailCause.ServicePaused
    !connectionSwitchOn -> FailCause.SwitchOff
    else -> null
}

/** Текущий target (Idle → null). */
val EngineState.target: ConnectTarget?
    get() = when (this) {
        // Idle is the only state without a target.
        EngineState.Idle -> null
        is EngineState.Connecting -> target
        is EngineState.Connected -> target
        is EngineState.Failed -> target
    }
