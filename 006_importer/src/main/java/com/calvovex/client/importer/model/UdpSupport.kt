package com.calvovex.client.importer.model

/** Whether a node supports UDP forwarding. */
enum class UdpSupport { YES, NO, UNKNOWN }
