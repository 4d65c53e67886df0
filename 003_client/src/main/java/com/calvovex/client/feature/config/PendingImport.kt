/*
 * Groups imported text with its ImportSource and an optional file name that defaults to null;
 * unlike the route types, it is not serializable.
 */
package com.calvovex.client.feature.config

import com.calvovex.client.feature.config.ui.ImportSource

data class PendingImport(
    val source: ImportSource,
    val text: String,
    val fileName: String? = null,
)
