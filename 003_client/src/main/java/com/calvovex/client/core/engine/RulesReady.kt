package com.calvovex.client.core.engine

/** Runs the core's prepare step; false if it throws. */
internal fun rulesReady(deps: LiveEngineDeps): Boolean =
    runCatching { deps.core.prepare() }.getOrDefault(false)
