package com.calvovex.client.feature.config.data

/** Count of the nodes an import added and replaced. */
data class ImportCount(
    val added: Int,
    val replaced: Int,
)
