/*
 * Stores each key Base64-encoded in libsecret through the secret-tool command, under service
 * calvovex and the given alias. It sends every call to the wrapped fallback store when a one-time
 * probe on first use finds secret-tool unusable.
 */
package com.calvovex.client.desktop.os.linux

import com.calvovex.client.desktop.sys.KeyStore
import com.calvovex.client.desktop.sys.runCommand
import java.util.Base64

/** libsecret via `secret-tool`，不可用或失败时回退到 [fallback]。 */
class SecretToolKeyStore(private val fallback: KeyStore) : KeyStore {
  private val available: Boolean by lazy {
    val (code, out) = runCommand(arrayOf("secret-tool", "lookup", "service", "calvovex", "alias", "__probe__"), 5)
    (code == 0 || code == 1) && out.isBlank()
  }
  override fun get(alias: String): ByteArray? {
    if (!available) return fallback.get(alias)
    val (code, out) = runCommand(arrayOf("secret-tool", "lookup", "service", "calvovex", "alias", alias), 10)
    // A nonzero exit falls through to the fallback, but output that is not valid Base64 returns
    // null without asking it.
    return if (code == 0) runCatching { Base64.getDecoder().decode(out.trim()) }.getOrNull() else fallback.get(alias)
  }
  override fun put(alias: String, key: ByteArray) {
    if (!available) { fallback.put(alias, key); return }
    val p = ProcessBuilder("secret-tool", "store", "--label=CalvoVex $alias", "service", "calvovex", "alias", alias)
      .redirectErrorStream(true).start()
    p.outputStream.use { it.write(Base64.getEncoder().encodeToString(key).toByteArray()) }
    p.inputStream.readBytes()
    if (p.waitFor() != 0) fallback.put(alias, key)
  }
  override fun delete(alias: String) {
    if (available) runCommand(arrayOf("secret-tool", "clear", "service", "calvovex", "alias", alias), 10)
    // The fallback is cleared every time, because put may have placed the key there after a failed
    // store.
    fallback.delete(alias)
  }
}
