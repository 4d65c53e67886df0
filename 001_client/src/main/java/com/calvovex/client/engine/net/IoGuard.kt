package com.calvovex.client.engine.net

/**
 * 主线程阻塞 IO 的单一裁决点(纯策略,无 Android 依赖)。
 *
 * - [offMain]:主线程上报告违例,[strict] 时转为 [MainThreadIoException]。
 * - [surface]:主线程 IO 类异常上浮,非 [MainThreadIoException] 先报告,[strict] 时原样抛出。
 */
object IoGuard {
    /**
     * With these defaults the guard stays inert until the host installs a main-thread check.
     */
    @Volatile var isMainThread: () -> Boolean = { false }
    @Volatile var strict = false
    @Volatile var onViolation: (String) -> Unit = {}

    /** 声明:本段是阻塞 IO。主线程上观测一次违例;严格模式转异常 */
    fun offMain(what: String) {
        if (!isMainThread()) return
        onViolation(what)
        if (strict) throw MainThreadIoException(what)
    }

    fun isMainThreadIo(t: Throwable): Boolean =
        t is MainThreadIoException ||
            t::class.qualifiedName == "android.os.NetworkOnMainThreadException"

    /** 主线程阻塞 IO 异常上浮(strict 时抛出);其它异常不处理 */
    fun surface(t: Throwable) {
        if (!isMainThreadIo(t)) return
        // MainThreadIoException was already reported in offMain, so only the platform exception is
        // reported here.
        if (t !is MainThreadIoException) onViolation(t.toString())
        if (strict) throw t
    }
}
