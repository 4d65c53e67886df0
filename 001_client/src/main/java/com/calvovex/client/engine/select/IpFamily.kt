package com.calvovex.client.engine.select

/** The address families a combination can use. */
enum class IpFamily(val wire: String) {
    /**
     * The wire value is the external form, not the constant name.
     */
    V4("ipv4"),
    V6("ipv6"),
}
