package com.calvovex.client.platform

// How the connected core reaches the network: Tun captures at the OS level; SystemProxy sets a system proxy.
enum class ConnectMode { Tun, SystemProxy }
