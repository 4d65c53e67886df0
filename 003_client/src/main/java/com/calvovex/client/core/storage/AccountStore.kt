package com.calvovex.client.core.storage

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Account-scoped storage.
 *
 * Key-value blob persistence: a deliberately dumb `key → opaque text` map.
 *
 * Values are opaque strings; the caller owns serialization (see the typed
 * read/write extensions below).
 */
interface AccountStore {
    val account: StateFlow<String?>

    /** Reads the opaque blob stored under [key], or null. */
    suspend fun read(key: String): String?

    /** Writes (replaces) the opaque blob stored under [key]. */
    suspend fun write(key: String, value: String)
    suspend fun delete(key: String)

    /** Observes the blob under [key]; null when absent. */
    fun observe(key: String): Flow<String?>
    /**
     * Takes an explicit account id rather than reading the current account value.
     */
    suspend fun wipe(accountId: String)
}

/** Shared JSON codec for the typed blob helpers (tolerant of schema growth). */
val storeJson = Json { ignoreUnknownKeys = true; encodeDefaults = true }

/**
 * Typed round-trip over the opaque blob store. A value that fails to decode
 * reads as null rather than throwing.
 */
suspend inline fun <reified T> AccountStore.readJson(
    key: String,
    json: Json = storeJson,
): T? = read(key)?.let { runCatching { json.decodeFromString<T>(it) }.getOrNull() }

/**
 * Replaces the whole blob; with storeJson, default-valued fields are written too.
 */
suspend inline fun <reified T> AccountStore.writeJson(
    key: String,
    value: T,
    json: Json = storeJson,
) {
    // Encoding errors propagate to the caller; only the read paths turn bad text into null.
    write(key, json.encodeToString(value))
}

/**
 * Each emission is decoded on its own, so an undecodable blob emits null (the same as an absent
 * key) and the flow keeps running.
 */
inline fun <reified T> AccountStore.observeJson(
    key: String,
    json: Json = storeJson,
): Flow<T?> =
    observe(key).map { text -> text?.let { runCatching { json.decodeFromString<T>(it) }.getOrNull() } }
