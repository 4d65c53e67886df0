/*
 * Each call returns the device registration that the graph provides.
 */
package com.calvovex.client

import com.calvovex.client.core.api.contract.DeviceRegistration

/** 取设备注册信息。 */
internal class AppGraphSession(private val graph: AppGraph) {
  suspend operator fun invoke(): DeviceRegistration = graph.deviceRegistration()
}
