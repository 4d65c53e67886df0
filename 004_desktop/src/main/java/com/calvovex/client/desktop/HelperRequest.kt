/*
 * Installs or repairs the background helper only when its reported state is not Ready. Reading the
 * state, the quiet fix and the final fix all run on the IO dispatcher, while the consent prompt
 * runs in the caller's context between them. With devHelper set, a helper that is not ready is
 * only logged. Only PrivilegedPromptBlocked and UnsupportedOperationException thrown by fix become
 * false; any other exception reaches the caller.
 */
package com.calvovex.client.desktop

import com.calvovex.client.desktop.helper.HelperState
import com.calvovex.client.desktop.os.PrivilegedPromptBlocked
import com.calvovex.client.platform.HostKind
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 按需向用户要后台服务权限：先看现状，能静默修就静默修；
 * 修不了再弹同意框说清楚要做什么，同意了就把现状交给 [fix] 去装/修。
 * 用户点取消只影响本次请求，下次触发还会再问。
 */
class HelperRequest(
    private val kind: HostKind,
    private val consent: HelperConsent,
    private val state: () -> HelperState,
    private val fix: (HelperState) -> Boolean,
    private val devHelper: Boolean,
    /** 弹同意框前先试的静默修复；返回 null 表示没有结果，按原状态继续往下走。 */
    private val quietFix: (HelperState) -> HelperState? = { null },
    private val log: (String) -> Unit = { System.err.println("CalvoVex: $it") },
) {
    /** 只装/修 helper，不动 server。 */
    suspend fun request(): Boolean {
        var st = withContext(Dispatchers.IO) { state() }
        if (st is HelperState.Ready) return true

        if (devHelper) {
            log("指定的 helper 不能用：$st，不去装")
            return false
        }

        // 静默修复先按当前状态尝试一次；还不行再弹同意框。
        val quiet = withContext(Dispatchers.IO) { quietFix(st) }
        if (quiet != null) {
            if (quiet is HelperState.Ready) return true
            // A non-null result that is not Ready replaces st, so both the prompt text and fix see
            // the state left by the quiet attempt rather than the first reading.
            st = quiet
        }

        // helperAsk 给不出问法时不弹框，只记日志。
        val (title, body) = helperAsk(kind, st) ?: run {
            log("后台服务现在是 $st，App 里修不了")
            return false
        }
        if (!consent.ask(title, body)) {
            log("没点继续，不装后台服务")
            return false
        }

        return withContext(Dispatchers.IO) {
            try {
                fix(st)
            } catch (e: PrivilegedPromptBlocked) {
                log(e.message.orEmpty())
                false
            } catch (e: UnsupportedOperationException) {
                log("这个系统上还不能在 App 里装后台服务：${e.message}")
                false
            }
        }
    }
}
