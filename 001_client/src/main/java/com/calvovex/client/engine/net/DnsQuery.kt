/*
 * Builds the same one-question, recursion-desired query bytes as Dns.query, collected in a byte
 * list; the caller keeps the id to match replies.
 */
package com.calvovex.client.engine.net

import kotlin.random.Random

/** DNS 查询报文构造(RFC 1035 A/AAAA) */
internal object DnsQuery {
    /** qtype:A=1 / AAAA=28 */
    fun build(name: String, qtype: Int = 1, id: Int = Random.nextInt(1, 0xffff)): ByteArray {
        val buf = ArrayList<Byte>()
        // 头:id / 标准查询+RD / 1 问题
        buf += byteArrayOf(
            (id shr 8).toByte(), id.toByte(),
            0x01, 0x00,        // flags: RD
            0x00, 0x01,        // qdcount
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        ).toList()
        // The trailing dot is dropped, so "a.b." and "a.b" give the same labels.
        for (label in name.trimEnd('.').split('.')) {
            val bytes = label.encodeToByteArray()
            buf += bytes.size.toByte()
            buf += bytes.toList()
        }
        // The 0x00 ends the name.
        buf += byteArrayOf(
            0x00,
            (qtype shr 8).toByte(), qtype.toByte(),
            0x00, 0x01, // qclass IN
        ).toList()
        return buf.toByteArray()
    }
}
