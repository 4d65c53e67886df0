package com.calvovex.client.core.demo

/**
 * What the demo acts out.
 */
data class DemoScenario(
    val account: DemoAccount = DemoAccount.Normal,
    val twoFactor: Boolean = false,
    val connect: DemoConnect = DemoConnect.Fallback,
    val remoteChange: DemoRemoteChange = DemoRemoteChange.AutoReconnect,
    val tickets: DemoTickets = DemoTickets.Mixed,
    /** Simulate a slow network. */
    val slowNetwork: Boolean = false,
    /** Make uploads fail. */
    val uploadsFail: Boolean = false,
    /** Show a service notice. Off by default. */
    val notice: Boolean = false,
    /** Show an update. Off by default. */
    val update: Boolean = false,
)
