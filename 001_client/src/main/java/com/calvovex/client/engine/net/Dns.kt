/*
 * Builds a one-question DNS query and reads A or AAAA addresses from the reply. answers rejects a
 * reply whose first two bytes differ from the id given to query, and it only skips names in the
 * reply, never decoding them.
 */
package com.calvovex.client.engine.net

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.Inet4Address
import java.net.InetAddress
import kotlin.random.Random

/** DNS 报文码(RFC 1035):只做 A/AAAA 两类够用,不识别 CNAME 链 */
object Dns {
    fun query(name: String, qtype: Int, id: Int = Random.nextInt(1, 0xffff)): ByteArray {
        val out = ByteArrayOutputStream()
        // 头:id / 标准查询+RD / 1 问题
        out.write(byteArrayOf(
            (id shr 8).toByte(), id.toByte(),
            0x01, 0x00,        // flags: RD
            0x00, 0x01,        // qdcount
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        ))
        // Each label becomes a length byte followed by its bytes, so "a.b" gives 1 a 1 b 0, which
        // with the 12-byte header and the trailing type and class makes a 21-byte query.
        for (label in name.trimEnd('.').split('.')) {
            val b = label.toByteArray()
            out.write(b.size)
            out.write(b)
        }
        out.write(0)
        out.write(byteArrayOf(
            (qtype shr 8).toByte(), qtype.toByte(),
            0x00, 0x01, // qclass IN
        ))
        return out.toByteArray()
    }

    /**
     * 解析回答里某个 qtype 的地址。
     * NXDOMAIN(rcode 3)是合法结论而非错误:无记录返回空列表。
     * 其它错误码抛 IOException。
     */
    fun answers(msg: ByteArray, id: Int, qtype: Int): List<String> {
        if (msg.size < 12 || u16(msg, 0) != id) throw IOException("回答对不上")
        // The rcode is the low four bits of the second flags byte.
        val rcode = msg[3].toInt() and 0x0f
        if (rcode == 3) return emptyList() // NXDOMAIN:域名不存在,权威结论
        if (rcode != 0) throw IOException("DNS 出错 rcode=$rcode")
        val qd = u16(msg, 4)
        val an = u16(msg, 6)
        var i = 12
        // Each question is a name plus four bytes of type and class.
        repeat(qd) { // 跳过问题段
            i = skipName(msg, i)
            i += 4
        }
        val out = mutableListOf<String>()
        repeat(an) {
            i = skipName(msg, i)
            // The record header after the name is 10 bytes, with rdlength at offset 8; a cut-short
            // reply keeps the addresses found so far.
            if (i + 10 > msg.size) return out
            val type = u16(msg, i)
            val rdlen = u16(msg, i + 8)
            val rd = i + 10
            if (rd + rdlen > msg.size) return out
            // Records of another type or length are skipped by jumping past their data.
            if (type == qtype && (type == 1 && rdlen == 4 || type == 28 && rdlen == 16)) {
                val raw = InetAddress.getByAddress(msg.copyOfRange(rd, rd + rdlen))
                out += if (raw is Inet4Address) raw.hostAddress else raw.hostAddress.substringBefore('%')
            }
            i = rd + rdlen
        }
        return out
    }

    private fun u16(msg: ByteArray, i: Int): Int =
        ((msg[i].toInt() and 0xff) shl 8) or (msg[i + 1].toInt() and 0xff)

    /** 跳过一个(可能压缩的)域名,返回其后的偏移 */
    private fun skipName(msg: ByteArray, start: Int): Int {
        var i = start
        while (i < msg.size) {
            val len = msg[i].toInt() and 0xff
            if (len == 0) return i + 1
            // When the top two bits are set, the byte starts a compression pointer, and the name
            // ends two bytes on.
            if (len and 0xc0 == 0xc0) return i + 2 // 指针:两字节即止
            i += 1 + len
        }
        return i
    }
}
