package com.calvovex.client.core.demo

/** The account the demo signs in as. */
enum class DemoAccount {
    /**
     * DemoScenario defaults to Normal when no account is given.
     */
    Normal,
    Empty,
    Expired,
}
