package com.calvovex.client.engine.select

/** Identifies one exact combination of entry, transport and address. */
data class Combo(
    val entryId: String,
    val transportId: String,
    val address: String,
)
