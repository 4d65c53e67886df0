/*
 * Implemented by FileKeyStore, which maps each alias to one file.
 */
package com.calvovex.client.desktop.sys

/**
 * 按 alias 存取密钥字节的存储接口。
 */
interface KeyStore {
    fun get(alias: String): ByteArray?
    fun put(alias: String, key: ByteArray)
    fun delete(alias: String)
}
