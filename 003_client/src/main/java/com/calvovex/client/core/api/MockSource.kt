package com.calvovex.client.core.api

/** Loads a mock fixture by its file name. */
fun interface MockSource {
    /**
     * Returns the fixture's text; as a fun interface, a lambda can supply it.
     */
    fun read(name: String): String
}
