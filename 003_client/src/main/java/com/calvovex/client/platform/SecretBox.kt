/*
 * Platform key store contract: callers encrypt, decrypt and delete by alias string.
 */
package com.calvovex.client.platform

/**
 * 钥匙链：按 alias 分开的密钥，加密、解密、删除。
 */
interface SecretBox {
    fun encrypt(alias: String, plain: ByteArray): ByteArray
    fun decrypt(alias: String, data: ByteArray): ByteArray

    /** 删一把钥匙。 */
    fun deleteKey(alias: String)
}
