package com.calvovex.client.core.engine

import com.calvovex.client.core.util.Time
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * КОНТРАКТ «ВСЕГДА ВКЛЮЧЕНО»:
 *  1. При старте системы → подключиться к последнему сохранённому серверу. Если он недоступен или VPN-доступ
 *     у пользователя отозван → НЕ подключаться, а показать выбор сервера. Никаких тихих переходов
 *     на «первый доступный вслепую».
 *  2. Этот класс покрывает ТОЛЬКО старт сессии.
 */
class AlwaysOnStart(
    private val scope: CoroutineScope,
    private val host: Host,
    private val now: () -> Long = { Time.nowMs() },
) {
    interface Host {
        suspend fun signedIn(): Boolean
        suspend fun lastConnected(): ConnectTarget?
        /** Можно ли подключаться к target. */
        suspend fun usable(target: ConnectTarget): Boolean
        /** Разрешён ли пользователю VPN-доступ. */
        fun vpnAllowed(): Boolean
        /** Идёт подключение ИЛИ VPN уже поднят — старт не нужен. */
        fun busy(): Boolean
        suspend fun connect(target: ConnectTarget): Boolean
        /** Не подключаемся; попросить пользователя выбрать сервер. */
        fun notifyPick()
        /**
         * Отпустить ресурсы автозапуска. Зовётся в ЛЮБОМ исходе тика, если к его концу [busy] ложно.
         */
        fun release()
        /** Время последнего автозапуска (троттлинг, [MIN_GAP_MS]). */
        suspend fun lastAutoAt(): Long
        suspend fun setLastAutoAt(at: Long)
    }

    private var job: Job? = null

    /** Повторный вызов, пока предыдущий тик ещё идёт, ничего не делает. */
    fun onSystemStart() {
        if (job?.isActive == true) return
        job = scope.launch { run() }
    }

    private suspend fun run() {
        try {
            // Не чаще раза в [MIN_GAP_MS]. Ждём «сколько осталось», но НЕ дольше [MIN_GAP_MS]:
            // если last оказался в будущем (сбитые часы), иначе ждали бы слишком долго.
            val last = host.lastAutoAt()
            // Example: last 20 s ago gives 40_000 ms; last far in the past gives a negative wait
            // and no delay; last 10 min ahead is capped at 60_000.
            val wait = minOf(last + MIN_GAP_MS - now(), MIN_GAP_MS)
            if (wait > 0) delay(wait)
            // A connection may have started during the wait; returning here still runs finally,
            // which skips release() while busy() is true.
            if (host.busy()) return

            // Время запуска запоминается, только если дошли до попытки старта.
            host.setLastAutoAt(now())

            // lastConnected() is only asked for when signed in; signed out takes the notifyPick()
            // branch.
            val target = if (!host.signedIn()) null else host.lastConnected()
            // Отзыв доступа гасит сам старт: не подключаемся, а просим выбрать сервер.
            if (target == null || !host.vpnAllowed()) {
                host.notifyPick()
                return
            }
            if (host.usable(target)) {
                // The returned flag is not used; whether to release is decided by busy() in
                // finally.
                host.connect(target)
            } else {
                host.notifyPick()
            }
        } finally {
            // Любой исход, кроме поднятого VPN, → release(). busy() читается ПОСЛЕ
            // задержки/коннекта — по тому, что есть сейчас, поэтому при поднятом VPN не трогаем.
            if (!host.busy()) host.release()
        }
    }

    companion object {
        /** Не чаще раза в минуту. */
        const val MIN_GAP_MS = 60_000L
    }
}
