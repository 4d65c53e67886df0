package com.calvovex.client.platform

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Background checks as a coroutine loop in the given scope; the check itself is the injected [run].
 */
class InProcessChecks(private val scope: CoroutineScope) : BackgroundChecks {

    /**
     * Read every round, so attaching after schedule still works; while null, rounds do nothing.
     */
    private var run: (suspend () -> Boolean)? = null
    private var job: Job? = null
    private var every = 0L

    override fun attach(run: suspend () -> Boolean) {
        this.run = run
    }

    override fun schedule(everySec: Long) {
        // 间隔一样且循环仍在跑就不重建。
        if (everySec == every && job?.isActive == true) return
        every = everySec
        // Cancel first so two loops never run at once.
        job?.cancel()
        job = scope.launch {
            while (true) {
                // The first check runs only after one full interval; everySec 60 waits 60,000 ms.
                delay(everySec * 1000)
                // 失败不退避，下一圈再试。
                runCatching { run?.invoke() }
            }
        }
    }
}
