/*
 * Keeps one process-wide config repository, created once by installConfigFeature, and a
 * lock-guarded map of pending imports. putImport returns a token, peekImport reads by it without
 * removing, and dropImport frees the entry.
 */
package com.calvovex.client.feature.config

import com.calvovex.client.AppGraph
import com.calvovex.client.feature.config.data.ConfigRepository

object ConfigHolder {
    @Volatile private var repoRef: ConfigRepository? = null
    val repo: ConfigRepository get() = repoRef ?: error("installConfigFeature 还没调")

    internal fun install(graph: AppGraph): ConfigRepository = synchronized(lock) {
        repoRef ?: ConfigRepository(graph).also { repoRef = it }
    }

    /** 待导入原文摆渡：来源与原文放这里，ImportPreviewRoute 按 token 取出再解析。 */
    fun putImport(p: PendingImport): Long = synchronized(lock) {
        // Incremented before storing, so the first token is 2 and each later call gets a new
        // value.
        seq += 1
        imports[seq] = p
        seq
    }
    fun peekImport(token: Long): PendingImport? = synchronized(lock) { imports[token] }
    fun dropImport(token: Long) { synchronized(lock) { imports.remove(token) } }

    private val lock = Any()
    private val imports = HashMap<Long, PendingImport>()
    private var seq = 1L
}

fun installConfigFeature(graph: AppGraph) {
    val repo = ConfigHolder.install(graph)
    graph.configFeature = ConfigFeatureImpl(graph, repo)
}
