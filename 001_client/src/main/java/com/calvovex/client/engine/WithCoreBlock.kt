package com.calvovex.client.engine

import com.calvovex.client.engine.config.BuiltConfig
import com.calvovex.client.engine.config.LocalAccess
import kotlinx.serialization.json.JsonObject

/** Reserves local ports for [tags] and encodes the config built for them as JSON. */
internal fun CoreChecker.localAndConfig(
    tags: List<String>,
    build: (LocalAccess) -> BuiltConfig,
): Pair<LocalAccess, String> {
    // Ports are reserved before build runs because the built config receives the LocalAccess
    // holding them.
    val local = LocalAccess.create(tags, net.freeLocalPorts())
    return local to configJson.encodeToString(JsonObject.serializer(), build(local).json)
}
