/*
 * Checks a downloaded file against its release and returns the first failing check; size and hash
 * apply only when the release carries them, and package, version and signer checks run only when
 * an inspector is given.
 */
package com.calvovex.client.core.update

/**
 * 下载件校验。纯函数 + 注入的 APK 检视器，可单测。
 *
 * 按顺序查大小 / 哈希（可选）/ APK 包名 / 版本递增 / 签名一致（APK 特有）。
 * APK 无签名信息时视为签名不符。
 * 无检视器时，经明文 http 下载且无哈希的文件视为哈希不符。
 */
object UpdateVerifier {

    fun verify(file: PartialFile, release: Release, inspector: ApkInspector?): VerifyResult {
        release.sizeBytes?.let { want -> file.length().let { got -> if (got != want) return VerifyResult.SizeMismatch(want, got) } }
        release.sha256?.let { want -> if (!file.sha256Hex().equals(want, ignoreCase = true)) return VerifyResult.HashMismatch }
        if (inspector == null) {
            // 无检视器：不做 APK 检查；明文下载须有哈希
            if (release.sha256 == null && !release.url.trim().startsWith("https://", ignoreCase = true)) {
                return VerifyResult.HashMismatch
            }
            return VerifyResult.Ok
        }
        val apk = inspector.inspect(file.path) ?: return VerifyResult.NotAnApk
        val installed = inspector.installed()
        if (apk.packageName != installed.packageName) return VerifyResult.WrongPackage(apk.packageName)
        // Equal version codes also fail: 42 against installed 42 gives NotNewer(42).
        if (apk.versionCode <= installed.versionCode) return VerifyResult.NotNewer(apk.versionCode)
        if (apk.signers.isNotEmpty()) {
            // Signers compare as lowercase sets, so order, case and duplicates don't matter.
            val a = apk.signers.map { it.lowercase() }.toSet()
            val b = installed.signers.map { it.lowercase() }.toSet()
            if (a == b) return VerifyResult.Ok
        }
        return VerifyResult.SignatureMismatch
    }
}
