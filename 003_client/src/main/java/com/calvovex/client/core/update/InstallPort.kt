package com.calvovex.client.core.update

/**
 * install is a suspend function and must be called from a coroutine.
 */
interface InstallPort {
    /** Можно ли уже ставить. */
    fun canInstall(): Boolean
    /** Открыть системный экран настроек установки. Возвращает true, если открыли. */
    fun openInstallSettings(): Boolean
    /** Установить APK из [path] и вернуть итог. */
    suspend fun install(path: String): InstallOutcome
}
