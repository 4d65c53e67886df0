package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Verdict block. Unknown `code` values are accepted as-is; this model does not validate them.
 */
@Serializable
data class Verdict(
    val code: String,
    val canSubmitTicket: Boolean,
    val title: String,
    val detail: String? = null,
    val action: VerdictAction? = null,
)
