/*
 * Packs a NavHostController, a SnackbarHostState and a coroutine scope into one object that
 * screens reach through LocalAppNav. The selected tab is plain Compose state that changes
 * alongside back-stack pops. Requests for the config page travel through a replaying shared flow,
 * which the receiver clears after handling. Snackbars are launched on the given scope, so callers
 * need not run inside a coroutine.
 */
package com.calvovex.client.core.nav

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.calvovex.client.core.bridge.ConfigRequest
import com.calvovex.client.core.ui.components.MainTab
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * 每个页面都会用到的导航与反馈能力（跳页、返回、底部栏、提示条），收在一处经
 * CompositionLocal 传给登录以后的页面。它不靠 ViewModel，纯粹是
 * 把 NavHostController 和 SnackbarHostState 这两样壳级东西包起来。
 *
 * @param snackbarOffset 提示条在底部要额外让出的高度，默认 0。
 */
class AppNav(
    val controller: NavHostController,
    private val snackbar: SnackbarHostState,
    private val scope: CoroutineScope,
    val snackbarOffset: MutableState<Dp> = mutableStateOf(0.dp),
) {
    /** 底部栏当前在哪个标签。 */
    val tab = mutableStateOf(MainTab.Services)

    /** 跳到子页；已在栈顶就不重复压入。 */
    fun navigate(route: Any) {
        controller.navigate(route) { launchSingleTop = true }
    }

    /** 回上一页；根页没有可回就回到服务。 */
    fun back() {
        // popBackStack returns false when nothing could be popped, and in that case only the tab
        // state resets.
        if (!controller.popBackStack()) tab.value = MainTab.Services
    }

    /**
     * 点底部栏标签：先清空主壳（MainRoute）之上的返回栈，再切到该标签。
     */
    fun switchTab(to: MainTab) {
        // inclusive = false leaves MainRoute itself on the stack; the tab below changes even if
        // nothing was popped.
        controller.popBackStack(route = MainRoute, inclusive = false)
        tab.value = to
    }

    /**
     * With replay 1 only the latest request is cached, so two calls to openImport before the
     * Config page subscribes leave a single OpenImport.
     */
    private val _configRequests = MutableSharedFlow<ConfigRequest>(
        replay = 1,
        extraBufferCapacity = 4,
    )
    val configRequests = _configRequests.asSharedFlow()

    /**
     * 跳去配置页里导入：先发一条指令（replay 为 1，Config 页订阅后仍能收到），
     * 再切到配置标签。
     */
    fun openImport() {
        // The request is emitted before the tab switch so that it is already cached when the
        // Config page starts collecting.
        _configRequests.tryEmit(ConfigRequest.OpenImport)
        switchTab(MainTab.Config)
    }

    /** Config 页消费完指令后调一下，避免下次订阅又收到它。 */
    fun consumeConfigRequest() {
        // Only the cached copy is cleared; collectors that are already subscribed still get later
        // emissions.
        _configRequests.resetReplayCache()
    }

    /** 提示条：短暂提示。action 给了就带一个按钮，点了执行 onAction，提示也显示得更久。 */
    fun snack(message: String, action: String? = null, onAction: (() -> Unit)? = null) =
        show(message, action, onAction, withDismiss = false)

    /**
     * 带关闭按钮（✕）的提示条，用户可手动关掉。
     * 同样可带 action。
     */
    fun snackWithClose(message: String, action: String? = null, onAction: (() -> Unit)? = null) =
        show(message, action, onAction, withDismiss = true)

    private fun show(message: String, action: String?, onAction: (() -> Unit)?, withDismiss: Boolean) {
        scope.launch {
            // 新提示条要立刻出现，不能排在还在播的旧提示条后面：先把在播的关掉再显示新的。
            snackbar.currentSnackbarData?.dismiss()
            // This call suspends until the snackbar closes. Tapping the action returns
            // ActionPerformed, while a timeout or the ✕ button returns Dismissed and skips
            // onAction.
            val result = snackbar.showSnackbar(
                message = message,
                actionLabel = action,
                withDismissAction = withDismiss,
                duration = if (action != null) SnackbarDuration.Long else SnackbarDuration.Short,
            )
            if (result == SnackbarResult.ActionPerformed) onAction?.invoke()
        }
    }
}

/** 各页经它拿导航。只在登录以后的页面里可用。 */
val LocalAppNav = compositionLocalOf<AppNav> {
    // Reading LocalAppNav with no provider above it throws an IllegalStateException with this
    // message.
    error("AppNav 只在登录以后的页面里有")
}
