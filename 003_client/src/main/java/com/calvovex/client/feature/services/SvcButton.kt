package com.calvovex.client.feature.services

/** How a service's button presents. */
enum class SvcButton { Connect, ConnectGhost, ConnectOff, Connecting, Detail, DetailGhost, Switch, SwitchOff, Only }
