/*
 * Holds error codes as compile-time String constants, each an "NM-" prefix plus a four-digit
 * number whose hundreds digit groups related codes, as the section comments mark.
 */
package com.calvovex.client.diagnostics.model

/**
 * Error Codes
 */
object ErrorCodes {
    // 2001-2003: No Network / Service Unreachable
    const val SERVICE_UNAVAILABLE = "NM-2001"
    const val SITE_UNREACHABLE_CACHED = "NM-2002"
    const val NO_NETWORK = "NM-2003"
    
    // 2101-2106: Transport failures
    const val ALL_TIMEOUT = "NM-2101"
    const val REFUSED = "NM-2102"
    const val TCP_BLOCKED_UDP_OK = "NM-2103"
    /**
     * Values are plain strings, so matching needs the full prefixed text, not the number alone.
     */
    const val UDP_BLOCKED_TCP_OK = "NM-2104"
    const val NO_USABLE_TRANSPORT = "NM-2105"
    const val PARTIAL_AVOIDED = "NM-2106"

    // 2201-2206: Handshake failures
    const val HANDSHAKE_REJECTED = "NM-2201"
    const val HANDSHAKE_TIMEOUT = "NM-2202"
    const val CERT_FAILED = "NM-2203"
    const val HANDSHAKE_RESET = "NM-2204"
    const val WHITELIST_BLOCKED = "NM-2205"
    const val NO_FIRST_BYTE = "NM-2206"
    
    // 2301-2302: Exit mismatch
    const val EXIT_MISMATCH = "NM-2301"
    const val EXIT_UNKNOWN = "NM-2302"
    
    // 2401-2402: Client runtime / Core failure
    const val NO_VPN_PERMISSION = "NM-2401"
    /**
     * Each value here is distinct, so a code identifies exactly one constant.
     */
    const val CORE_FAILED = "NM-2402"
}
