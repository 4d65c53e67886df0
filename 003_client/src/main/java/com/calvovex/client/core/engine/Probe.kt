package com.calvovex.client.core.engine

/** Un sondaggio di connessione: indirizzo, fase, esito e durata. */
data class Probe(
    val address: String,
    val port: Int,
    val transport: Int?,
    val protocol: String,
    val network: String,
    val phase: String,
    val result: String,
    val ms: Long,
    val errorCode: String? = null,
    val errorText: String? = null,
    /** Id транспортного профиля; null, если не задан. */
    val transportId: String? = null,
    val kind: String? = null,
    /** Id записи-кандидата. */
    val entryId: String? = null,
)
