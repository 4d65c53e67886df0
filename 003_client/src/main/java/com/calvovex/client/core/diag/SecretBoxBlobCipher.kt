package com.calvovex.client.core.diag

import com.calvovex.client.diagnostics.queue.BlobCipher
import com.calvovex.client.platform.SecretBox

/** Adapts the alias-bound SecretBox contract to the module's BlobCipher. */
class SecretBoxBlobCipher(private val crypto: SecretBox, private val alias: String = "nm.diag") : BlobCipher {
    /**
     * Both directions use one alias, so blobs decrypt only under the alias that encrypted them.
     */
    override fun encrypt(plain: ByteArray): ByteArray = crypto.encrypt(alias, plain)
    override fun decrypt(data: ByteArray): ByteArray = crypto.decrypt(alias, data)
}
