package com.calvovex.client.feature.config.ui

/**
 * Describes one skipped entry; subject may be null, and subscriptionUrl defaults to null.
 */
data class PreviewSkip(
    val where: String,
    val subject: String?,
    val subjectIsCode: Boolean,
    val reason: String,
    /** The subscription URL the skipped entry came from, if any. */
    val subscriptionUrl: String? = null,
)
