/*
 * Enumerates the outcomes of checking an APK: Ok alone means success, and each other case names
 * one failed check, some carrying the offending value for the caller to report.
 */
package com.calvovex.client.core.update

/**
 * APK 校验结果。
 */
sealed interface VerifyResult {
    data object Ok : VerifyResult

    /** 大小对不上。 */
    data class SizeMismatch(val expected: Long, val actual: Long) : VerifyResult

    /** SHA-256 对不上。 */
    data object HashMismatch : VerifyResult

    /** 文件读不出包信息（损坏/非 APK）。 */
    data object NotAnApk : VerifyResult

    /** 包名与官方不符。 */
    data class WrongPackage(val packageName: String) : VerifyResult

    /** versionCode 不大于已装版本。 */
    data class NotNewer(val versionCode: Long) : VerifyResult

    /** 与已装版本签名不一致。 */
    data object SignatureMismatch : VerifyResult
}
