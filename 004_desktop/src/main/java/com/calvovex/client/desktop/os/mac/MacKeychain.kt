/*
 * Keeps keys in the macOS keychain with the security tool: find-generic-password reads them, one
 * command fed to an interactive security session writes them, and delete-generic-password removes
 * them.
 */
package com.calvovex.client.desktop.os.mac

import com.calvovex.client.desktop.sys.KeyStore
import com.calvovex.client.desktop.sys.runCommand
import java.util.Base64

/**
 * macOS 钥匙串的 CLI 实现：通过 `/usr/bin/security` 按 service + account 读写，值以 Base64 存放。
 */
class MacKeychain(private val service: String = "CalvoVex") : KeyStore {
  private val security = "/usr/bin/security"

  override fun get(alias: String): ByteArray? {
    val (code, out) = runCommand(arrayOf(security, "find-generic-password", "-s", service, "-a", alias, "-w"), 10)
    // Any nonzero exit gives null, and so does output that fails Base64 decoding.
    if (code != 0) return null
    return runCatching { Base64.getDecoder().decode(out.trim()) }.getOrNull()
  }

  override fun put(alias: String, key: ByteArray) {
    // The alias is pasted unquoted into the session command, so it is limited to characters that
    // cannot split or quote it.
    require(alias.matches(Regex("[A-Za-z0-9._-]+"))) { "alias 只能是字母数字和 ._-" }
    val p = ProcessBuilder(security, "-i").redirectErrorStream(true).start()
    p.outputStream.bufferedWriter(Charsets.UTF_8).use {
      it.write("add-generic-password -U -s $service -a $alias -l $service -w ${Base64.getEncoder().encodeToString(key)}\n")
    }
    val out = p.inputStream.bufferedReader(Charsets.UTF_8).readText()
    p.waitFor()
    // The exit code is ignored; success means reading the item back and matching its bytes, and
    // the tool's output goes into the failure message.
    val back = get(alias)
    check(back != null && back.contentEquals(key)) { "钥匙串存不进去：${out.trim().take(200)}" }
  }

  override fun delete(alias: String) {
    runCommand(arrayOf(security, "delete-generic-password", "-s", service, "-a", alias), 10)
  }
}
