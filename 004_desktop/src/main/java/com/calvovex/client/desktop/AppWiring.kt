package com.calvovex.client.desktop

import com.calvovex.client.AppGraph
import com.calvovex.client.core.notify.CheckTrigger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Следует за кликами по desktop-уведомлениям: показывает окно ([show]), после чего
 * [AppGraph.openFromNotification] открывает событие по ссылке из клика.
 */
fun CoroutineScope.followNotificationClicks(
    notifier: DesktopNotifier,
    graph: AppGraph,
    show: () -> Unit,
) = launch {
    notifier.clicks.collect { link ->
        // Сперва поднимаем окно, потом открываем событие.
        show()
        graph.openFromNotification(link)
    }
}

/**
 * Запускает фоновые проверки в tray-режиме. С явным [debugAfterSec] проверки стартуют через
 * указанное число секунд независимо от [autostart]; иначе — через [afterSec], но только если
 * [autostart] включён. Если проверки не запланированы, возвращает `null`. Ошибки проверок
 * глушатся.
 */
fun CoroutineScope.trayChecks(
    graph: AppGraph,
    autostart: Boolean,
    debugAfterSec: Long?,
    afterSec: Long = 30,
): Job? {
    // An explicit debugAfterSec wins even when autostart is off; with neither set, no job is
    // started and null is returned.
    val sec = debugAfterSec ?: if (autostart) afterSec else return null
    return launch {
        // Seconds to milliseconds, e.g. the default 30 gives 30000 ms.
        delay(sec * 1_000)
        // Failures are dropped so a failing check does not fail this job or its parent scope.
        runCatching { graph.runChecks(CheckTrigger.Background) }
    }
}
