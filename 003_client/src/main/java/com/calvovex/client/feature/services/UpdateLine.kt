package com.calvovex.client.feature.services

/**
 * Строка списка обновлений: заголовок, текст и ссылка.
 */
internal data class UpdateLine(val title: String, val text: String, val link: String)
