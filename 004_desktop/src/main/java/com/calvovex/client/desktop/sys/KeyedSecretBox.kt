/*
 * Encrypts and decrypts byte arrays with AES-GCM, using a 32-byte key kept per alias in the
 * KeyStore. encrypt fetches the key or creates one, draws a fresh 12-byte nonce, adds the alias as
 * AAD and returns prefix byte + nonce + ciphertext-with-tag. decrypt checks the prefix, reads the
 * key without creating one, and reverses that layout. Key lookup, creation and deletion share one
 * lock, so two concurrent first encrypts on one alias cannot store two different keys.
 */
package com.calvovex.client.desktop.sys

import com.calvovex.client.platform.SecretBox
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.text.Charsets

/**
 * 用一把按 alias 存的密钥加/解密——桌面的 [SecretBox]。
 *
 * AES-GCM，密文带个前缀作「版本号」。alias 进 GCM 的 AAD——绑死了，
 * 一个 alias 的密文拿另一个 alias 解不开。
 *
 * 密钥怎么存是 [KeyStore] 的事：这里只管「加/解/建 key」。
 * key 延迟建——首次 encrypt 才 put。
 */
internal class KeyedSecretBox(private val store: KeyStore) : SecretBox {
    private val rnd = SecureRandom()
    private val lock = Any()

    /**
     * 取这个 alias 的密钥（没就建一把）。[create]=false 时没 key 返 null——
     * 解密不该凭空造 key。
     */
    private fun key(alias: String, create: Boolean): ByteArray? = synchronized(lock) {
        // A stored value whose length is not 32 counts as missing, so with create=true it is
        // overwritten by a new key.
        val have = store.get(alias)?.takeIf { it.size == 32 }
        if (have != null) return@synchronized have
        if (!create) return@synchronized null
        val k = ByteArray(32).also(rnd::nextBytes)
        store.put(alias, k)
        k
    }

    override fun encrypt(alias: String, plain: ByteArray): ByteArray {
        val k = key(alias, create = true)!!
        // Example layout: a 5-byte plaintext becomes 1 + 12 + 5 + 16 = 34 bytes, since the 128-bit
        // tag adds 16.
        val nonce = ByteArray(12).also(rnd::nextBytes)
        val c = Cipher.getInstance("AES/GCM/NoPadding")
        c.init(Cipher.ENCRYPT_MODE, SecretKeySpec(k, "AES"), GCMParameterSpec(128, nonce))
        c.updateAAD(alias.toByteArray(Charsets.UTF_8))
        return byteArrayOf(PREFIX) + nonce + c.doFinal(plain)
    }

    override fun decrypt(alias: String, data: ByteArray): ByteArray {
        // Anything of 13 bytes or fewer, or without the prefix, fails with
        // IllegalArgumentException before the store is read.
        require(data.size > 13 && data[0].toInt() == PREFIX.toInt()) { "不是加密过的数据" }
        val k = key(alias, create = false) ?: error("密钥没了：$alias")
        val nonce = data.copyOfRange(1, 13)
        val c = Cipher.getInstance("AES/GCM/NoPadding")
        c.init(Cipher.DECRYPT_MODE, SecretKeySpec(k, "AES"), GCMParameterSpec(128, nonce))
        c.updateAAD(alias.toByteArray(Charsets.UTF_8))
        // doFinal checks the tag, so a wrong key, a different alias or any changed byte throws
        // instead of returning data.
        return c.doFinal(data.copyOfRange(1 + 12, data.size))
    }

    /** 删了这个 alias 的 key（没了 key，密文就再也解不了）。 */
    override fun deleteKey(alias: String) = synchronized(lock) { store.delete(alias) }

    private companion object {
        const val PREFIX: Byte = 0x01
    }
}
