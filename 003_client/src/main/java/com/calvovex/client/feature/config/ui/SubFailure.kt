package com.calvovex.client.feature.config.ui

/** Failure details of a subscription. */
data class SubFailure(
    val title: String,
    val detail: String?,
    val lastOkDate: String?,
    val nodeCount: Int,
)
