/*
 * Holds remembered combos per key in a map, with each access synchronized on one lock, so contents
 * last only as long as this instance.
 */
package com.calvovex.client.engine.select

/** In-memory success store: no persistence. */
class MemorySuccessStore : SuccessStore {
    private val lock = Any()
    private val map = HashMap<String, RememberedCombo>()
    override fun load(key: String): RememberedCombo? = synchronized(lock) { map[key] }
    /**
     * Saving under an existing key replaces its combo.
     */
    override fun save(key: String, combo: RememberedCombo) { synchronized(lock) { map[key] = combo } }
    override fun forget(key: String) { synchronized(lock) { map.remove(key) } }
}
