/*
 * Contract for the controller client that ClashApi implements: each call reports failure as null,
 * false or a ClashDelay value rather than throwing.
 */
package com.calvovex.client.engine.net

interface ClashClient {
    val port: Int
    suspend fun version(timeoutMs: Int = 800): String?
    /** 点测超时/连不上都返回 ClashDelay 判别，不拋。 */
    suspend fun delay(tag: String, url: String, timeoutMs: Long): ClashDelay
    suspend fun select(group: String, tag: String): Boolean
    suspend fun selected(group: String): String?
    /** 累计上传/下载字节；拿不到返 null。 */
    suspend fun totals(): Pair<Long, Long>?
    suspend fun closeConnections(): Boolean
}
