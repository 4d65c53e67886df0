package com.calvovex.client.feature.config.ui

import com.calvovex.client.importer.model.ImportResult

/** Parsed import result plus its duplicate map. */
class PreviewData(
    val result: ImportResult,
    val dups: Map<Int, String>,
)
