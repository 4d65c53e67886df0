package com.calvovex.client.feature.config.data

import com.calvovex.client.platform.PlatformHost

// Delegates the cleartext decision to the platform host.
internal class CleartextCheck(private val host: PlatformHost) : (String) -> Boolean {
    /**
     * The string reaches the host unchanged; nothing is cached or defaulted here.
     */
    override fun invoke(it: String): Boolean = host.cleartextAllowed(it)
}
