package com.calvovex.client.core.bridge

import com.calvovex.client.core.engine.ConnectTarget
import com.calvovex.client.core.engine.ResolvedTarget

/**
 * The CONFIG feature for a build without configuration: it resolves nothing, and every route answers `null`.
 */
object NoConfigFeature : ConfigFeature {
    /**
     * Only resolve needs overriding; every route keeps its null interface default.
     */
    override suspend fun resolve(target: ConnectTarget): ResolvedTarget? = null
}
