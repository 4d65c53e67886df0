package com.calvovex.client.diagnostics.api

/** Reads a named string resource. */
fun interface JsonSource {
    /**
     * The result is raw text, and callers parse it themselves.
     */
    fun read(name: String): String
}
