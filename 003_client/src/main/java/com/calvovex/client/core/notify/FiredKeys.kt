package com.calvovex.client.core.notify

import com.calvovex.client.core.update.SmallStore
import kotlin.collections.ArrayDeque

/**
 * Bounded recency set of fired event keys, persisted via [SmallStore], insertion-ordered
 * with a [max] cap. Loaded lazily on first access after each process start.
 */
class FiredKeys(
    private val store: SmallStore,
    private val max: Int = 400,
) {
    /**
     * Stays null until first access, then caches the loaded queue.
     */
    private var keys: ArrayDeque<String>? = null

    private fun loaded(): ArrayDeque<String> = keys ?: run {
        val raw = store.get(KEY)
        // Empty segments are dropped, so a missing or empty stored value yields an empty set.
        ArrayDeque(raw?.split('\n')?.filter { it.isNotEmpty() } ?: emptyList()).also { keys = it }
    }

    operator fun contains(key: String): Boolean = key.clean() in loaded()

    fun add(key: String) {
        val k = key.clean()
        val q = loaded()
        // A repeated key keeps its old position and skips the store write.
        if (k in q) return
        q.addLast(k)
        // The oldest keys go first; an evicted key reads as not fired again.
        while (q.size > max) q.removeFirst()
        store.put(KEY, q.joinToString("\n"))
    }

    // Keys are stored newline-delimited, so an embedded newline is neutralized.
    private fun String.clean() = replace('\n', ' ')

    companion object {
        const val KEY = "notify.fired"
    }
}
