/*
 * Demo events fired through DemoScenarioStore.fire, never persisted.
 */
package com.calvovex.client.core.demo

/** 一次性事件。 */
sealed interface DemoTrigger {
    data object RemoteChange : DemoTrigger
    data object StaffReply : DemoTrigger
}
