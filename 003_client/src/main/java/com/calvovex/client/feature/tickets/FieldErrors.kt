package com.calvovex.client.feature.tickets

/** Ошибки полей: тема и текст. */
internal data class FieldErrors(val subject: String? = null, val content: String? = null)
