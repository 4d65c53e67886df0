/*
 * Maps each ConnectWhy to a trigger string; several reasons share one string, so the string cannot
 * tell them apart.
 */
@file:JvmName("ConnectWhyKt")

package com.calvovex.client.core.engine

/** Maps a ConnectWhy to its trigger source string. */
fun triggerOf(why: ConnectWhy): String = when (why) {
    // Adding a ConnectWhy value breaks compilation until it is mapped here.
    ConnectWhy.User, ConnectWhy.PendingTap -> "user"
    ConnectWhy.Dropped -> "auto_reconnect"
    ConnectWhy.NetworkChange -> "network_change"
    ConnectWhy.ProfileUpdate, ConnectWhy.RoutingChange -> "config_update"
    ConnectWhy.Check -> "check"
    ConnectWhy.AlwaysOn -> "always_on"
}
