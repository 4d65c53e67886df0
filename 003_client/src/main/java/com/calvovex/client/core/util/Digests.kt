/*
 * Hashes byte arrays: crc32 returns a signed Int, so values above Int.MAX_VALUE wrap negative, and
 * sha256 builds a fresh digest on each call.
 */
package com.calvovex.client.core.util

import java.security.MessageDigest
import java.util.zip.CRC32

/** PNG 块校验用的 CRC-32。 */
fun crc32(bytes: ByteArray): Int = CRC32().apply { update(bytes) }.value.toInt()

fun sha256(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(bytes)

/** 两位小写十六进制，如 0x0F → "0f"。 */
fun Byte.hex2(): String = (toInt() and 0xFF).toString(16).padStart(2, '0')
