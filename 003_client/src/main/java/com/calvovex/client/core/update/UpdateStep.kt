package com.calvovex.client.core.update

/**
 * 更新流程共享状态机。Failed 携带 [UpdateFailure] 供状态文案映射；
 * Simulated = 模拟安装交接演示。
 */
sealed interface UpdateStep {
    data object Idle : UpdateStep
    /** [progress] null = 总大小未知 → 不定长进度条。 */
    data class Downloading(val progress: DownloadProgress?) : UpdateStep
    data object Verifying : UpdateStep
    /** Android 未授「安装未知应用」→ 等用户去放行。 */
    data object NeedPermission : UpdateStep
    data object Installing : UpdateStep
    /**
     * Failed keeps the reason so the status text can be chosen from it.
     */
    data class Failed(val reason: UpdateFailure) : UpdateStep
    /** 模拟安装交接演示。 */
    data object Simulated : UpdateStep
}
