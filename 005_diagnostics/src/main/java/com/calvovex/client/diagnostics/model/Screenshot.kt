/*
 * Named screenshot with its MIME type and raw bytes; as a plain class, equality is by reference.
 */
package com.calvovex.client.diagnostics.model

class Screenshot(
    val name: String,
    val mime: String,
    val bytes: ByteArray,
)
