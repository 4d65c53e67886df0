package com.calvovex.client

import com.calvovex.client.core.util.currentTimeMillis

/** Clock default for the checks wiring: [currentTimeMillis] from `core.util`. */
internal object ChecksClock : () -> Long {
    /**
     * Reads currentTimeMillis on every call, with no caching.
     */
    override fun invoke(): Long = currentTimeMillis()
}
