package com.calvovex.client.importer.form

/** Режим безопасности транспорта. */
enum class Security(val value: String) { NONE("none"), TLS("tls"), REALITY("reality") }
