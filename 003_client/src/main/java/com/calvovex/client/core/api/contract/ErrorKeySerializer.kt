package com.calvovex.client.core.api.contract

/**
 * Гибкий десериализатор [ErrorKey]: ключ сервера мапится в enum, **неизвестный** ключ не роняет
 * парсинг, а даёт [ErrorKey.Unknown] — чтобы server evolution не ломал старый клиент на чтении ответа.
 */
internal object ErrorKeySerializer : LenientEnumSerializer<ErrorKey>(
    ErrorKey.generatedSerializer(),
    ErrorKey.entries,
    ErrorKey.Unknown,
)
