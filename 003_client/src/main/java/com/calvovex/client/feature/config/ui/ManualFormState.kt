/*
 * Holds the manual form's raw field values, per-field errors and busy flags, and derives security
 * and transport from those values.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.importer.form.FormField
import com.calvovex.client.importer.form.Security
import com.calvovex.client.importer.model.Protocol

data class ManualFormState(
    val editing: Boolean,
    val protocol: Protocol,
    val values: Map<FormField, String>,
    val errors: Map<FormField, String>,
    val showAdvanced: Boolean,
    val testing: Boolean = false,
    val saving: Boolean = false,
) {
    /**
     * Compares case-insensitively, so "TLS" maps to TLS; a missing or unknown value gives NONE.
     */
    val security: Security get() = when (values[FormField.SECURITY]?.lowercase()) {
        "tls" -> Security.TLS
        "reality" -> Security.REALITY
        else -> Security.NONE
    }
    /**
     * A missing or empty value both yield tcp.
     */
    val transport: String get() = values[FormField.TRANSPORT]?.ifEmpty { "tcp" } ?: "tcp"
}
