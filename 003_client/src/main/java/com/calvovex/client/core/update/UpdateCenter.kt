package com.calvovex.client.core.update

import com.calvovex.client.core.api.contract.AppUpdate
import com.calvovex.client.core.model.apiJson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The single source of truth for "is there an update".
 *
 * Decisions are cheap flows derived from [update] + [installedBuild] + the persisted
 * seen/prompted marks. The cache (`update.last`) means the known update survives a
 * cold start before a new config arrives.
 */
class UpdateCenter(
    private val store: SmallStore,
    val installedBuild: Int,
    /** Wall clock; injectable so tests don't sleep. */
    private val clock: () -> Long,
) {
    /**
     * Seeded from the cache before init calls refreshDerived, so dot and forced reflect the cached
     * update on a cold start.
     */
    private val _update = MutableStateFlow(loadCached())
    /** The newest release known to the app, or null when unknown. */
    val update: StateFlow<AppUpdate?> = _update.asStateFlow()

    /** Emits the update the once-per-build popup should show; the UI clears it. */
    private val _prompt = MutableStateFlow<AppUpdate?>(null)
    val prompt: StateFlow<AppUpdate?> = _prompt.asStateFlow()

    /** The badge dot, derived from the persisted seen mark. */
    private val _dot = MutableStateFlow(false)
    val dot: StateFlow<Boolean> = _dot.asStateFlow()

    /** Non-null only while the active release is Forced. */
    private val _forced = MutableStateFlow<AppUpdate?>(null)
    val forced: StateFlow<AppUpdate?> = _forced.asStateFlow()

    /** Wall time of the last received config. */
    @Volatile var fetchedAt: Long = 0L
        private set

    /** When the app was last opened (the popup's freshness window). Halved so the subtraction can't overflow. */
    @Volatile private var openedAt: Long = Long.MIN_VALUE / 2

    init {
        refreshDerived()
    }

    /**
     * Recomputed on every read from the current update, never cached.
     */
    val kind: UpdateKind get() = UpdateRules.kind(_update.value, installedBuild)

    /** The latest release when it's an Optional update, else null. */
    val optional: AppUpdate? get() = _update.value?.takeIf { kind == UpdateKind.Optional }

    /** A fresh config landed. Persist it, refresh every surface, and decide the popup. */
    fun onConfig(update: AppUpdate) {
        _update.value = update
        fetchedAt = clock()
        // A failed encode stores null instead of throwing, so the in-memory update still applies.
        store.put(KEY_LAST, runCatching { apiJson.encodeToString(AppUpdate.serializer(), update) }.getOrNull())
        refreshDerived()
        // The popup fires on the same poll that reveals the update — but only when the
        // app was opened in the last minute (the dot covers any window after that).
        if (clock() - openedAt <= OPEN_WINDOW_MS) maybePrompt()
    }

    /** The app came to the foreground. */
    fun onAppOpen() {
        // Recording the open lets a config arriving within OPEN_WINDOW_MS afterwards still prompt.
        openedAt = clock()
        // If we already have a fresh (≤1 h) update, prompt now — still once-per-build.
        if (fetchedAt > 0 && clock() - fetchedAt <= FRESH_MS) maybePrompt()
    }

    /** The UI consumed the popup it was emitted. */
    fun promptHandled() { _prompt.value = null }

    /** The user saw the update — clear the dot for this latest build. */
    fun markSeen() {
        val u = _update.value ?: return
        // Marks only move forward; an older latestBuild never lowers a stored mark.
        if (u.latestBuild > seenBuild()) store.put(KEY_SEEN, u.latestBuild.toString())
        // Seeing implies you've been prompted.
        if (u.latestBuild > promptedBuild()) store.put(KEY_PROMPTED, u.latestBuild.toString())
        refreshDerived()
    }

    private fun maybePrompt() {
        val u = _update.value
        if (!UpdateRules.shouldPrompt(u, installedBuild, promptedBuild())) return
        // Persisted before emitting, so later calls see this build as already prompted, even after
        // a restart.
        store.put(KEY_PROMPTED, u!!.latestBuild.toString())
        _prompt.value = u
    }

    private fun refreshDerived() {
        val u = _update.value
        _dot.value = UpdateRules.showDot(u, installedBuild, seenBuild())
        _forced.value = u?.takeIf { UpdateRules.kind(it, installedBuild) == UpdateKind.Forced }
    }

    /**
     * Missing or non-numeric values read as 0, so any positive build counts as not yet prompted or
     * seen.
     */
    fun promptedBuild(): Int = store.get(KEY_PROMPTED)?.toIntOrNull() ?: 0
    fun seenBuild(): Int = store.get(KEY_SEEN)?.toIntOrNull() ?: 0

    /**
     * A corrupt cached value yields null instead of failing construction.
     */
    private fun loadCached(): AppUpdate? =
        store.get(KEY_LAST)?.let { runCatching { apiJson.decodeFromString(AppUpdate.serializer(), it) }.getOrNull() }

    companion object {
        const val KEY_LAST = "update.last"
        const val KEY_PROMPTED = "update.prompted_build"
        const val KEY_SEEN = "update.seen_build"

        /** A poll counts as "just now" for the popup if within 1 min of open. */
        const val OPEN_WINDOW_MS = 60_000L

        /** The cached update is "fresh" on open if polled within the last hour. */
        const val FRESH_MS = 60L * 60_000L
    }
}
