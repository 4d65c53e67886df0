package com.calvovex.client.core.update

import com.calvovex.client.core.api.contract.Platform

/**
 * 包型 / 架构参数与 release variant 的映射 + fits 校验。
 *
 * 映射：
 * | 平台    | variant                          |
 * |---------|----------------------------------|
 * | macOS   | `x64` / `arm64`                  |
 * | Windows | `x64` / `arm64`                  |
 * | Linux   | `<deb|rpm|tar>-<amd64|arm64>`    |
 * | 其他    | null                             |
 */
object UpdateVariants {

    /** 架构参数归一：x86_64 / x64 / amd64 → x64，arm64 / aarch64 → arm64，其余 null。 */
    fun archParam(arch: String?): String? = when (arch?.trim()?.lowercase()) {
        // x86_64 / x64 / amd64 同义，统一归 x64。
        "x86_64", "x64", "amd64" -> "x64"
        "arm64", "aarch64" -> "arm64"
        else -> null
    }

    /** 已知包型。 */
    private val PACKAGES = setOf("deb", "rpm", "tar", "dmg", "exe")

    /** 包型参数（trim + 小写）；不在已知包型内返回 null。 */
    fun pkgParam(pkg: String?): String? = pkg?.trim()?.lowercase()?.takeIf { it in PACKAGES }

    /**
     * Only these three package types build a Linux variant. dmg and exe pass pkgParam but give
     * null here.
     */
    private val LINUX_PACKAGES = setOf("deb", "rpm", "tar")

    /**
     * 平台 expected variant。Linux 必须显式包型（deb / rpm / tar），形如 `<package>-<arch>`，
     * 架构名为 amd64 / arm64；macOS / Windows 按 arch。未知 platform 返回 null。
     */
    fun expected(platform: Platform, arch: String?, pkg: String?): String? {
        val a = archParam(arch)
        return when (platform) {
            // macOS and Windows ignore pkg and return the normalised arch, such as "x64".
            Platform.Macos, Platform.Windows -> a
            // Linux needs both a known package and a known arch, or the result is null. For
            // example, pkg " DEB " with arch "x86_64" gives "deb-amd64".
            Platform.Linux -> pkg?.trim()?.lowercase()
                ?.takeIf { it in LINUX_PACKAGES }
                ?.let { p -> a?.let { "$p-${if (it == "x64") "amd64" else it}" } }
            else -> null
        }
    }

    /**
     * manifest 行的 variant 是否命中本平台 expected。
     *
     * - manifest 未填 variant（null）→ true。
     * - 填了值但 expected 为 null → **false**（不装可能错档的包）。
     * - 填了值 → 须 == expected。
     */
    fun fits(variant: String?, expected: String?): Boolean = variant == null || variant == expected
}
