/*
 * Pass-through BlobCipher: encrypt and decrypt return the given array itself, not a copy.
 */
package com.calvovex.client.diagnostics.queue

object PlainCipher : BlobCipher {
    override fun encrypt(plain: ByteArray): ByteArray = plain
    override fun decrypt(data: ByteArray): ByteArray = data
}
