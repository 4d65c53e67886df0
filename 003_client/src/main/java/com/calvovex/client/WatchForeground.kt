package com.calvovex.client

/** Report app foreground state: discover nearby nodes on icon open; feed background checks. */
private suspend fun AppGraph.watchForeground() {
    host.lifecycle.foreground
        .collect { foreground ->
            checks.setForeground(foreground)
            // Background transitions only update check state; discovery and checks run solely on a
            // permitted foreground.
            if (foreground && reminderAllowed()) {
                checks.stampTrustSeenNow()
                discoverNearby()
                runChecks(trigger = null)  // the returning/opening user gets a prompt caught up, this same open
            }
        }
}
