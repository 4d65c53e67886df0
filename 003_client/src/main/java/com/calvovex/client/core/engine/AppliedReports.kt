package com.calvovex.client.core.engine

import com.calvovex.client.core.api.contract.AppliedVia
import com.calvovex.client.core.model.sameEtag

/**
 * Отчёты «профиль применён на устройстве».
 *
 * Шлются единообразно — и по простою в Connected ([AppliedVia.Idle]), и по событию
 * [EngineEvent.ProfileApplied]. Решение шлём/молчим принимается под локом по состоянию [reported];
 * сама отправка — в [send].
 *
 * Повторная отправка той же версии идёт, только если etag отличается от уже отправленного.
 */
class AppliedReports(
    private val send: (serviceId: String, version: Int, via: AppliedVia, tookMs: Long?) -> Unit,
) {
    /** service_id → последний отправленный (version, etag). */
    private val reported = mutableMapOf<String, Pair<Int, String?>>()

    /** Коннект, по которому уже отправлен idle-отчёт ([ConnectTarget.Service.serviceId] + [EngineState.Connected.since]). */
    private var connection: Pair<String, Long>? = null

    /**
     * Guards both reported and connection, which onState and onApplied may touch from different
     * threads.
     */
    private val lock = Any()

    /**
     * На каждый новый Connected к сервису отправляет idle-отчёт с его profileVersion и profileEtag —
     * один раз на коннект.
     */
    fun onState(st: EngineState) {
        synchronized(lock) {
            val c = st as? EngineState.Connected ?: return
            val t = c.target as? ConnectTarget.Service ?: return
            val id = t.serviceId
            // The connection key is stored before the version check. A later state with the same
            // service and since then sends no idle report, even if it carries a version.
            val key = id to c.since
            if (key == connection) return
            connection = key
            val profileVersion = c.profileVersion ?: return
            report(id, profileVersion, c.profileEtag, AppliedVia.Idle, tookMs = null)
        }
    }

    fun onApplied(id: String, ev: EngineEvent.ProfileApplied) {
        synchronized(lock) {
            // tookMs is reported only for reconnect-driven applies; other sources send null.
            val reconnected = ev.via == AppliedVia.AutoReconnect || ev.via == AppliedVia.UserTap
            report(id, ev.version, ev.etag, ev.via, tookMs = if (reconnected) ev.tookMs else null)
        }
    }

    /**
     * Решение «слать ли отчёт»:
     * только на большую версию, либо на ТУ ЖЕ версию при etag, отличном от
     * зафиксированного. Без etag та же версия не шлётся. Если etag не пришёл, сохраняется
     * последний виденный etag той же версии.
     */
    private fun report(id: String, version: Int, etag: String?, via: AppliedVia, tookMs: Long?) {
        // Non-positive versions are neither sent nor recorded.
        if (version <= 0) return
        val last = reported[id]
        val newer = when {
            last == null -> true
            version > last.first -> true
            // With (3, "a") recorded, (3, "b") is sent, while (3, null) and (2, anything) are not.
            version == last.first -> etag != null && !sameEtag(etag, last.second)
            else -> false // регресс версии
        }
        if (!newer) return
        val keep = etag ?: last?.takeIf { it.first == version }?.second
        reported[id] = version to keep
        // send runs while the lock is held, so a slow send delays other reports.
        send(id, version, via, tookMs)
    }

}
