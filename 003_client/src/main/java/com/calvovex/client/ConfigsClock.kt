package com.calvovex.client

import com.calvovex.client.core.util.currentTimeMillis

/** Clock default for the configs wiring — see [ChecksClock]. */
internal object ConfigsClock : () -> Long {
    /**
     * Reads currentTimeMillis on every call, with no caching.
     */
    override fun invoke(): Long = currentTimeMillis()
}
