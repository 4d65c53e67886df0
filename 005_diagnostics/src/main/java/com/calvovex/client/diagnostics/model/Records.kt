package com.calvovex.client.diagnostics.model

/**
 * Returns a copy that has [skewMs] applied to its device snapshot's clockSkewMs field
 * if and only if the record does not already have one.
 *
 * A null [skewMs] or an existing value leaves the record unchanged; an existing value is
 * never overwritten.
 */
fun TelemetryRecord.withClockSkew(skewMs: Long?): TelemetryRecord {
    // A null skew has nothing to apply.
    if (skewMs == null) return this
    // Only connect-attempt and session-summary records get the skew; every other record type is
    // returned as is.
    return when (this) {
        is ConnectAttemptRecord ->
            if (device.clockSkewMs == null) copy(device = device.copy(clockSkewMs = skewMs)) else this
        is SessionSummaryRecord ->
            if (device.clockSkewMs == null) copy(device = device.copy(clockSkewMs = skewMs)) else this
        else -> this
    }
}
