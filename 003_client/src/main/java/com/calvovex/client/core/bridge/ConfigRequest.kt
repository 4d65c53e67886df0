package com.calvovex.client.core.bridge

/** A request for a config action. */
sealed interface ConfigRequest { data object OpenImport : ConfigRequest }
