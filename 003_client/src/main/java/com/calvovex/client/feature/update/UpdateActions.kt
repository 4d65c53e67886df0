package com.calvovex.client.feature.update

/**
 * Действия экрана обновления. По умолчанию каждое ничего не делает,
 * [RouteActions] --- настоящая реализация.
 */
interface UpdateActions {
    /**
     * Implementations override only the actions they handle; the rest stay no-ops.
     */
    fun start() {}

    fun cancel() {}

    fun openSettings() {}

    fun browser() {}

    fun website() {}

    fun back() {}
}
