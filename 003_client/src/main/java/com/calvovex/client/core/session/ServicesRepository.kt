package com.calvovex.client.core.session

import com.calvovex.client.core.api.ApiException
import com.calvovex.client.core.api.ClientApi
import com.calvovex.client.core.api.Tagged
import com.calvovex.client.core.api.contract.Profile
import com.calvovex.client.core.api.contract.ProfileChange
import com.calvovex.client.core.api.contract.ServiceListMeta
import com.calvovex.client.core.api.contract.ServiceListResponse
import com.calvovex.client.core.model.ServiceDetail
import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.core.model.ServiceStatus
import com.calvovex.client.core.model.ServiceSummary
import com.calvovex.client.core.model.apiJson
import com.calvovex.client.core.model.toModel
import com.calvovex.client.core.storage.AccountStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import java.util.concurrent.CancellationException
import com.calvovex.client.core.api.contract.ServiceDetail as RawServiceDetail

/**
 * Account-scoped cache of the service list, the service details and the service
 * profiles (last `ETag` + decoded payload), kept in memory and, when a store is given,
 * saved to an [AccountStore]. [clear] drops everything held in memory.
 */
class ServicesRepository(
    private val api: ClientApi,
    /**
     * Durable backing for the list, the per-service details and profiles. Writes are
     * best-effort, so a write failure never fails the caller. `null` keeps the
     * repository purely in-memory.
     */
    private val store: AccountStore? = null,
    /** Display name for an entry slot, passed on to profile mapping. */
    private val entryName: (Int) -> String = { slot -> slot.toString() },
) {
    private val _services = MutableStateFlow<List<ServiceSummary>?>(null)
    val services: StateFlow<List<ServiceSummary>?> = _services.asStateFlow()

    private val _meta = MutableStateFlow<ServiceListMeta?>(null)
    val meta: StateFlow<ServiceListMeta?> = _meta.asStateFlow()

    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()

    /** Last refresh failure message (null = ok / not attempted). */
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val lock = Any()
    private val details = mutableMapOf<String, ServiceDetail>()
    private val profiles = mutableMapOf<String, ServiceProfile>()
    /** Ids served from saved data because the server was unreachable, or marked stale. */
    private val stale = mutableSetOf<String>()

    /**
     * Refreshes the list from the server, first seeding it from the saved copy when
     * nothing is shown yet. Returns null when the refresh fails.
     */
    suspend fun refresh(): List<ServiceSummary>? {
        // Set before seeding, so the disk read also counts as refreshing.
        _refreshing.value = true
        // Seed only when nothing is shown yet. `early` records that this call put the saved copy
        // on screen, which decides what a failure does below.
        val early = if (_services.value == null) {
            load(KEY_LIST, ServiceListResponse.serializer())?.also { show(it) }
        } else {
            null
        }
        return try {
            val r = api.services()
            val list = show(r)
            _error.value = null
            save(KEY_LIST, ServiceListResponse.serializer(), r)
            list
        } catch (e: ApiException) {
            _error.value = e.message
            // Unreachable is not an answer: frozen list stays. A real refusal clears it
            // — the cached list may describe services the account no longer owns.
            if (e.siteUnreachable) early?.let { li ->
                synchronized(lock) { stale.addAll(li.data.map { it.id.toString() }) }
            } else if (early != null) {
                // Only a list seeded from disk in this call is cleared. A list already shown by an
                // earlier successful refresh stays on a refusal.
                _services.value = null
                _meta.value = null
            }
            null
        } finally {
            _refreshing.value = false
        }
    }

    private fun show(r: ServiceListResponse): List<ServiceSummary> {
        val list = r.data.map { it.toModel() }
        _services.value = list
        _meta.value = r.meta
        // Server said it's gone — drop its cached detail so no stale snapshot lingers.
        synchronized(lock) { details.keys.retainAll(list.map { it.id }.toSet()) }
        return list
    }

    fun cached(id: String): ServiceSummary? = _services.value?.find { it.id == id }

    fun cachedDetail(id: String): ServiceDetail? = synchronized(lock) { details[id] }

    suspend fun detail(id: String, force: Boolean = false): ServiceDetail? {
        // `force` skips only the memory hit. When the server is unreachable, the memory or saved
        // copy is still returned.
        if (!force) cachedDetail(id)?.let { return it }
        val raw = try {
            api.service(id.toLong())
        } catch (e: ApiException) {
            // Reachable refusal → rethrow. Unreachable → serve the last saved snapshot.
            if (!e.siteUnreachable) throw e
            // Memory is preferred over disk, and a disk copy is kept in memory so later
            // `cachedDetail` calls find it.
            val saved = cachedDetail(id)
                ?: load(detailKey(id), RawServiceDetail.serializer())?.toModel()
                ?: throw e // nothing to show — let the error surface
            synchronized(lock) { details[id] = saved }
            synchronized(lock) { stale.add(id) }
            return saved
        }
        return remember(id, raw)
    }

    /** Server-authoritative `services.get`: one fetch, success refreshes the cache,
     *  null on any error — the caller decides what an unreachable server means. */
    suspend fun freshDetail(id: String): ServiceDetail? = try {
        // Neither outcome changes the stale flag.
        remember(id, api.service(id.toLong()))
    } catch (e: ApiException) {
        null // offline etc. — caller handles; the cache stays untouched
    }

    private suspend fun remember(id: String, raw: RawServiceDetail): ServiceDetail {
        val d = raw.toModel()
        synchronized(lock) { details[id] = d }
        // Keep the raw payload across relaunches.
        save(detailKey(id), RawServiceDetail.serializer(), raw)
        return d
    }

    fun cachedProfile(id: String): ServiceProfile? = synchronized(lock) { profiles[id] }

    /**
     * `change` is the caller's pending change for this service. Only a change matching
     * the fetched profile's `configVersion` is stored with it; null drops any previous one.
     */
    suspend fun profile(id: String, change: ProfileChange? = null): ServiceProfile {
        // Falls back to disk so the etag survives a relaunch. The loaded profile is put into
        // memory before the fetch.
        val cur = cachedProfile(id) ?: loadProfile(id)
            ?.also { synchronized(lock) { profiles[id] = it } }
        // The stored etag lets the server answer "not modified" (null), which returns the stored
        // profile and clears its stale flag.
        val r = try {
            api.profile(id.toLong(), cur?.etag)
        } catch (e: ApiException) {
            // Unreachable with a stored profile: serve it, flagged stale.
            if (e.siteUnreachable && cur != null) {
                synchronized(lock) { stale.add(id) }
                return cur // unverified against a REAL server — flagged
            }
            throw e
        } ?: return cur!!.also { synchronized(lock) { stale.remove(id) } } // not modified: the stored profile is still current
        // Keep the change only when it belongs to the fetched configVersion.
        val keep = change?.takeIf { it.configVersion == r.value.configVersion }
        val p = r.value.toModel(r.etag, keep, entryName)
        synchronized(lock) { profiles[id] = p }
        synchronized(lock) { stale.remove(id) }
        // The matching change (if any) is saved in the same slot as the profile.
        save(profileKey(id), SavedProfile.serializer(), SavedProfile(r.etag, r.value, keep))
        return p
    }

    /** Stores a freshly received profile as the current one: refreshes memory and disk,
     *  clears the stale flag and drops any pending change. */
    suspend fun remember(id: String, r: Tagged<Profile>): ServiceProfile {
        // A received profile carries no pending change, so any stored change is discarded.
        val p = r.value.toModel(r.etag, null, entryName)
        synchronized(lock) { profiles[id] = p }
        synchronized(lock) { stale.remove(id) }
        save(profileKey(id), SavedProfile.serializer(), SavedProfile(r.etag, r.value, null))
        return p
    }

    /** True when the data for this id came from the saved copy or was marked stale. */
    fun usedSaved(id: String): Boolean = synchronized(lock) { id in stale }

    class Saved(val detail: ServiceDetail, val profile: ServiceProfile)

    /**
     * The saved pair. Memory first, else the durable store (loaded into memory).
     * null when there is no store or either piece is missing.
     */
    suspend fun saved(id: String): Saved? {
        /**
         * Without a store this is always null, even if memory holds both pieces.
         */
        if (store == null) return null
        val d = cachedDetail(id)
            ?: load(detailKey(id), RawServiceDetail.serializer())?.toModel()
                ?.also { synchronized(lock) { details[id] = it } }
        ?: return null
        val p = cachedProfile(id) ?: loadProfile(id)
                ?.also { synchronized(lock) { profiles[id] = it } }
        ?: return null
        return Saved(d, p)
    }

    /**
     * Fetches and caches every Active service whose saved pair is missing, one at a time.
     * Per-service failures are skipped.
     */
    suspend fun prefetchMissing() {
        if (store == null) return
        // Iterates the list as it was when the loop started; services are fetched one after
        // another.
        for (s in _services.value.orEmpty()) {
            if (s.status != ServiceStatus.Active) continue
            // Besides the check, this loads any saved pieces into memory.
            if (saved(s.id) != null) continue
            // A refused detail skips the profile fetch for that service. Errors other than
            // `ApiException` propagate and stop the loop.
            try { detail(s.id, force = true); profile(s.id) } catch (_: ApiException) { /* retry later */ }
        }
    }

    /** Flag an id stale without replacing its cached data. */
    fun markStale(id: String) { synchronized(lock) { stale.add(id) } }

    fun clear() {
        _services.value = null
        _meta.value = null
        _error.value = null
        synchronized(lock) {
            details.clear()
            profiles.clear()
            stale.clear() // never label the next account's snapshots
        }
    }

    private suspend fun loadProfile(id: String): ServiceProfile? =
        load(profileKey(id), SavedProfile.serializer())
            ?.let { it.profile.toModel(it.etag, it.change, entryName) }

    private companion object {
        const val KEY_LIST = "services.list"
        fun detailKey(id: String) = "services.detail.$id"
        fun profileKey(id: String) = "services.profile.$id"
        /**
         * Offline or any 5xx counts as unreachable, so a 503 keeps the cached data while a 403 or
         * 404 is treated as a real answer.
         */
        val ApiException.siteUnreachable: Boolean get() = offline || status >= 500
    }

    /**
     * The saved profile slot: payload, etag and the matching pending change stored
     * together. Written by [profile] and [remember].
     */
    @Serializable
    private class SavedProfile(
        val etag: String? = null,
        val profile: Profile,
        val change: ProfileChange? = null,
    )

    /**
     * Best-effort persistence: a store or encoding failure never fails the caller;
     * only `CancellationException` propagates.
     */
    private suspend fun <T> save(key: String, serializer: KSerializer<T>, value: T) {
        val s = store ?: return
        /**
         * Cancellation is rethrown so the catch-all below cannot swallow a coroutine cancel.
         */
        try { s.write(key, apiJson.encodeToString(serializer, value)) } catch (e: CancellationException) { throw e } catch (_: Exception) { /* best-effort */ }
    }

    /** Any read or decode failure counts as a cache miss. */
    private suspend fun <T> load(key: String, serializer: KSerializer<T>): T? {
        val s = store ?: return null
        return try {
            // A missing key reads as null and yields null without decoding.
            s.read(key)?.let { apiJson.decodeFromString(serializer, it) }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            null // best-effort cache: a miss re-fetches
        }
    }
}
