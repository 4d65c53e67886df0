package com.calvovex.client.diagnostics.queue

/**
 * Encrypts opaque queue blobs at rest: each queued item is stored as one
 * ciphertext.
 */
interface BlobCipher {
    /** Encrypts [plain]. */
    fun encrypt(plain: ByteArray): ByteArray

    /** Inverse of [encrypt]. */
    fun decrypt(data: ByteArray): ByteArray
}
