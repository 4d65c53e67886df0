package com.calvovex.client.core.util

/**
 * 字节数的展示格式（纯函数）。档位用二进制 **1024**。
 * 不带单位的展示用 [gb]；带单位的展示用 [amount]/[speed]/[size]。
 */
object Bytes {
    /**
     * Binary base, so 1,610,612,736 bytes divides to exactly 1.5 in the GB tier.
     */
    private const val K = 1024.0
    private const val M = K * 1024
    private const val G = M * 1024

    /** GB 数字，1 小数、无单位。 */
    fun gb(bytes: Long): String = fixed(bytes / G, 1)

    /** 字节数（带单位 GB/MB/KB，2/0/0 小数精度）。 */
    fun amount(bytes: Long): String = when {
        bytes >= G -> "${fixed(bytes / G, 2)} GB"
        bytes >= M -> "${fixed(bytes / M, 0)} MB"
        else -> "${fixed(bytes / K, 0)} KB"
    }

    /** GB 带单位（1 小数）。 */
    fun gbText(bytes: Long): String = "${gb(bytes)} GB"

    /** 下载速度（1/0 小数；< 1 MB/s 档按 KB/s）。 */
    fun speed(bytesPerSecond: Long): String = when {
        // Below 1,048,576 B/s the KB/s tier applies, so 524,288 B/s divides to 512.
        bytesPerSecond >= M -> "${fixed(bytesPerSecond / M, 1)} MB/s"
        else -> "${fixed(bytesPerSecond / K, 0)} KB/s"
    }

    /** 文件大小：< 1 MB 档按 KB。 */
    fun size(bytes: Long): String = when {
        bytes >= M -> "${fixed(bytes / M, 1)} MB"
        else -> "${fixed(bytes / K, 0)} KB"
    }
}
