package com.calvovex.client.core.engine

/** Why the connect is happening. */
enum class ConnectWhy {
    /**
     * Each new value needs a branch in triggerOf, whose when has no else.
     */
    User, Dropped, NetworkChange, ProfileUpdate, RoutingChange,
    PendingTap, Check, AlwaysOn
}
