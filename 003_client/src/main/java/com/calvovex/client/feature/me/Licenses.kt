package com.calvovex.client.feature.me

import com.calvovex.client.LicenseSource
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Third-party software licenses shown on the "Licenses" page. The union of two
 * bundled assets, `licenses/live.json` and `licenses/common.json`, each read
 * through an injected reader.
 */
internal object Licenses {
    const val COMMON = "licenses/common.json"
    const val LIVE = "licenses/live.json"

    /**
     * Extra fields in the asset JSON are skipped rather than failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /** Loads the entries from both assets via a platform-supplied [read] (null on miss). */
    fun load(read: (String) -> String?): List<LicenseEntry> =
        listOf(LIVE, COMMON).flatMap { path ->
            read(path)?.let { json.decodeFromString(ListSerializer(LicenseEntry.serializer()), it) }.orEmpty()
        }

    /**
     * Loads both asset files from [source]. Returns an empty list when there is no source
     * or when parsing fails; a missing file contributes no entries.
     */
    suspend fun load(source: LicenseSource?): List<LicenseEntry> {
        source ?: return emptyList()
        // Reads run here, before runCatching, so the reader lambda passed to load only looks up
        // this map. Entries keep this order, live before common.
        val files = listOf(LIVE, COMMON).associateWith { source.read(it) }
        // A decode failure in either file empties the whole result, not just that file's entries.
        return runCatching { load { files[it] } }.getOrDefault(emptyList())
    }

    /**
     * Splits a licence text into paragraphs on lines that are empty or contain only spaces
     * and tabs. Consecutive such lines count as one break, blank paragraphs are dropped, and
     * trailing whitespace is trimmed. Each paragraph keeps its own single-newline wrapping
     * intact. Windows line endings are normalized first.
     */
    fun paragraphs(text: String): List<String> = text
        .replace("\r\n", "\n")
        .split(Regex("\n(?:[ \t]*\n)+"))
        .map { it.trimEnd() }
        .filter { it.isNotBlank() }
}
