/*
 * Engine lifecycle states: idle, connecting (with subject and step), connected with info, or
 * failed with a report.
 */
package com.calvovex.client.engine

/** 引擎生命周期状态。 */
sealed interface CoreStatus {
    data object Idle : CoreStatus
    data class Connecting(val subject: String, val step: Step) : CoreStatus
    data class Connected(val info: ConnectedInfo) : CoreStatus
    data class Failed(val report: ConnectReport) : CoreStatus
}
