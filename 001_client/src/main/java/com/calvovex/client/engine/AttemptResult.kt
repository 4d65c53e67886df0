package com.calvovex.client.engine

/**
 * The failure taxonomy: "ok" "timeout" "refused" "reset" "auth_failed"
 * "tls_failed" "rejected" "skipped" "error". When reporting, encode [wire].
 */
enum class AttemptResult(val wire: String) {
    /**
     * Reports encode wire, not the constant name, so renaming a constant keeps the reported text.
     */
    OK("ok"),
    TIMEOUT("timeout"),
    REFUSED("refused"),
    RESET("reset"),
    AUTH_FAILED("auth_failed"),
    TLS_FAILED("tls_failed"),
    REJECTED("rejected"),
    SKIPPED("skipped"),
    ERROR("error"),
}
