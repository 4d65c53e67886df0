/*
 * Repeats a syncEveryMs delay then syncNow forever; a null id returns immediately.
 */
package com.calvovex.client.core.engine

import kotlinx.coroutines.delay

internal suspend fun ConnectionController.syncLoop(id: String?) {
    id ?: return
    while (true) {
        delay(syncEveryMs().toLong())
        syncNow()
    }
}
