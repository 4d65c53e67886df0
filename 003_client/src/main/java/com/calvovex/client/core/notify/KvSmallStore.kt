/*
 * Adapts the host KeyValueStore to SmallStore; every put is written through editNow.
 */
package com.calvovex.client.core.notify

import com.calvovex.client.core.update.SmallStore
import com.calvovex.client.platform.KeyValueStore

/** [SmallStore] over the host's [KeyValueStore]. */
class KvSmallStore(private val kv: KeyValueStore) : SmallStore {
    override fun get(key: String): String? = kv.getString(key, null)
    /**
     * A null value removes the key instead of storing anything, so null clears the entry.
     */
    override fun put(key: String, value: String?) = kv.editNow {
        if (value == null) remove(key) else putString(key, value)
    }
}
