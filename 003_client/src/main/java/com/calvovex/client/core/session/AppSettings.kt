package com.calvovex.client.core.session

import com.calvovex.client.core.engine.RoutingMode
import com.calvovex.client.core.ui.theme.Appearance
import com.calvovex.client.platform.KeyValueStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Persisted client settings: the appearance and routing choices, the
 * API base URLs, and the one-time notification prompt flag. Appearance
 * and routing changes also update their flows immediately.
 */
class AppSettings(private val prefs: KeyValueStore) {

    /**
     * A missing or unrecognised stored name falls back to System instead of failing.
     */
    private val _appearance = MutableStateFlow(
        Appearance.entries.firstOrNull { it.name == prefs.getString(KEY_APPEARANCE, null) } ?: Appearance.System,
    )
    val appearance: StateFlow<Appearance> = _appearance.asStateFlow()

    fun setAppearance(a: Appearance) {
        prefs.edit { putString(KEY_APPEARANCE, a.name) }
        _appearance.value = a
    }

    /**
     * A missing or unrecognised stored name falls back to Smart.
     */
    private val _routing = MutableStateFlow(
        RoutingMode.entries.firstOrNull { it.name == prefs.getString(KEY_ROUTING, null) } ?: RoutingMode.Smart,
    )
    val routing: StateFlow<RoutingMode> = _routing.asStateFlow()

    fun setRouting(mode: RoutingMode) {
        prefs.edit { putString(KEY_ROUTING, mode.name) }
        _routing.value = mode
    }

    /** Persisted client API candidates, or null if none are stored. */
    val apiBaseUrls: List<String>?
        get() {
            val raw = prefs.getString(KEY_API_BASE_URLS, null) ?: return null
            // Entries are stored newline-joined by saveApiBaseUrls; blank lines are dropped, and
            // an all-blank value reads as null rather than an empty list.
            return raw.split('\n').filter { it.isNotBlank() }.ifEmpty { null }
        }

    /** Sanitize and persist fresh candidates; no write if nothing usable
     *  or nothing changed. */
    fun saveApiBaseUrls(urls: List<String>) {
        val clean = urls
            .map { it.trim().trimEnd('/') }
            .filter { it.startsWith("https://") }
        // The stored list is never blank-only, so comparing against it skips rewriting identical
        // candidates; with nothing stored, any non-empty list is written.
        if (clean.isNotEmpty() && clean != apiBaseUrls) {
            prefs.edit { putString(KEY_API_BASE_URLS, clean.joinToString("\n")) }
        }
    }

    /** Optional custom API base URL, stored trimmed and without trailing
     *  slashes; blank = not set. */
    var apiBaseOverride: String
        get() = prefs.getString(KEY_API_BASE_OVERRIDE, "").orEmpty()
        set(value) {
            // Whitespace-only input is stored as "", which reads back as not set.
            prefs.edit { putString(KEY_API_BASE_OVERRIDE, value.trim().trimEnd('/')) }
        }

    /** Whether we've already asked for notification permission once. */
    val notificationsAsked: Boolean
        get() = prefs.getBoolean(KEY_NOTIFICATIONS_ASKED, false)

    fun markNotificationsAsked() {
        prefs.edit { putBoolean(KEY_NOTIFICATIONS_ASKED, true) }
    }

    /**
     * These strings are the stored key names; renaming one orphans existing saved values.
     */
    private companion object {
        const val KEY_APPEARANCE = "appearance"
        const val KEY_ROUTING = "routing"
        const val KEY_API_BASE_URLS = "api_base_urls"
        const val KEY_API_BASE_OVERRIDE = "api_base_override"
        const val KEY_NOTIFICATIONS_ASKED = "notifications_asked"
    }
}
