/*
 * Keeps one remembered combination per key in a key-value store, where save writes it, load reads
 * it back and forget deletes it.
 */
package com.calvovex.client.core.engine

import com.calvovex.client.engine.select.RememberedCombo
import com.calvovex.client.engine.select.SuccessStore
import com.calvovex.client.platform.KeyValueStore
import kotlinx.serialization.json.Json

/** [SuccessStore] поверх настроек: комбинация хранится как JSON; нечитаемая запись даёт null. */
class PrefsSuccessStore(private val prefs: KeyValueStore) : SuccessStore {
    /**
     * A missing key and a failed decode both return null, and a corrupt entry stays stored until
     * save or forget replaces it.
     */
    override fun load(key: String): RememberedCombo? =
        prefs.getString(key, null)?.let { runCatching { Json.decodeFromString<RememberedCombo>(it) }.getOrNull() }

    override fun save(key: String, combo: RememberedCombo) =
        prefs.edit { putString(key, Json.encodeToString(RememberedCombo.serializer(), combo)) }

    override fun forget(key: String) = prefs.edit { remove(key) }
}
