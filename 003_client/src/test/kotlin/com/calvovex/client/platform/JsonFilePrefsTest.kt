/*
 * Checks that a string and a boolean saved through one JsonFilePrefs instance are read by a later
 * instance on the same file, and that a missing key yields the caller's default.
 */
package com.calvovex.client.platform

import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class JsonFilePrefsTest {
    @Test
    fun keepsAValueAcrossInstances() {
        val dir = Files.createTempDirectory("prefs").toFile()
        val path = File(dir, "settings.json").path
        JsonFilePrefs(path).edit { putString("api_base_override", "http://127.0.0.1:1"); putBoolean("asked", true) }
        // The file is written in the background: a later instance sees it once it lands.
        val deadline = System.currentTimeMillis() + 5_000
        var again = JsonFilePrefs(path)
        // Each round builds a fresh instance so the file is read again, every 20 ms, until the
        // string shows up or five seconds pass; on timeout the assertions below fail as a plain
        // mismatch.
        while (again.getString("api_base_override", null) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            again = JsonFilePrefs(path)
        }
        assertEquals("http://127.0.0.1:1", again.getString("api_base_override", null))
        assertTrue(again.getBoolean("asked", false))
        assertEquals("none", again.getString("missing", "none"))
        assertTrue(dir.deleteRecursively())
    }
}
