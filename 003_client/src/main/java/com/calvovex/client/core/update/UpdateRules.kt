package com.calvovex.client.core.update

import com.calvovex.client.core.api.contract.AppUpdate

/**
 * 更新策略纯规则（无 IO、可单测）。
 *
 * 以 buildNumber 比较。`mustUpdate` 为真或装包 < `minBuild` → 强更，不可关闭。
 */
object UpdateRules {

    /** mustUpdate 或 installedBuild < minBuild → 强更；otherwise latestBuild > installedBuild → 可选，否则无。 */
    fun kind(update: AppUpdate?, installedBuild: Int): UpdateKind = when {
        update == null -> UpdateKind.None
        // Forced is checked before Optional, so mustUpdate wins even when latestBuild is not
        // newer. For example, minBuild 120 with installed 100 gives Forced.
        update.mustUpdate || update.minBuild > installedBuild -> UpdateKind.Forced
        update.latestBuild > installedBuild -> UpdateKind.Optional
        else -> UpdateKind.None
    }

    /**
     * 可选更新**应自动弹对话框**：是可选更新（强更不算）
     * 且该 latestBuild 还没提示过（[promptedBuild]）。同一版本只自动弹一次，
     * 出新版（latestBuild 涨）才再弹。
     */
    fun shouldPrompt(update: AppUpdate?, installedBuild: Int, promptedBuild: Int): Boolean {
        if (kind(update, installedBuild) != UpdateKind.Optional) return false
        // kind() returned Optional only for a non-null update, so this !! cannot throw.
        return update!!.latestBuild > promptedBuild
    }

    /**
     * 设置入口「应亮红点」：可选更新存在（同 [shouldPrompt] 的 Optional 门）**且**还没看见过
     * （[seenBuild] < latestBuild）。强更永不亮红点。
     */
    fun showDot(update: AppUpdate?, installedBuild: Int, seenBuild: Int): Boolean {
        if (kind(update, installedBuild) != UpdateKind.Optional) return false
        return update!!.latestBuild > seenBuild
    }

    /**
     * [AppUpdate] → [Release]；`downloadUrl` 非 http(s) 返回 null。
     * `sha256` 不符合 64-hex 视为该字段缺失；`sizeBytes` 非正视为缺失。
     */
    fun release(update: AppUpdate?): Release? {
        if (update == null) return null
        val url = update.downloadUrl.trim()
        if (!url.startsWith("https://", ignoreCase = true) &&
            !url.startsWith("http://", ignoreCase = true)
        ) return null
        // A hash that is not exactly 64 hex characters after trim and lowercase becomes null, so a
        // malformed value counts as absent.
        val sha = update.sha256?.trim()?.lowercase()?.takeIf {
            it.length == 64 && it.all { c -> c in '0'..'9' || c in 'a'..'f' }
        }
        // Zero or negative sizes become null, and the verifier then skips the size check.
        val size = update.sizeBytes?.takeIf { it > 0 }
        // 包型标签：trim + 空→null。是否匹配本平台由 [UpdateVariants.fits] 判断，本层不感知平台。
        val variant = update.variant?.trim()?.takeIf { it.isNotEmpty() }
        return Release(
            build = update.latestBuild,
            version = update.latestVersion,
            url = url,
            sha256 = sha,
            sizeBytes = size,
            variant = variant,
        )
    }
}
