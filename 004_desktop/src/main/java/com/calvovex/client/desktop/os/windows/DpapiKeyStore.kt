/*
 * Stores keys by sending them through the helper CLI. put base64-encodes the key, sends it to
 * "protect" and writes the trimmed output. get reads that blob back, sends it to "unprotect" and
 * base64-decodes the reply. The cache holds its own copies, so changing an array that was passed
 * in or returned does not alter the stored key.
 */
package com.calvovex.client.desktop.os.windows

import com.calvovex.client.desktop.sys.KeyStore
import java.io.File
import java.io.IOException
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

// Windows 的 KeyStore：经 WinHelperCli 调 DPAPI 加解密，密文按 alias 落盘到 dir（.dpapi），明文副本缓存在内存。
// put 失败抛 IOException；写入先写临时文件再改名。
class DpapiKeyStore(
    private val dir: File,
    private val cli: WinHelperCli,
) : KeyStore {
    private val cache = ConcurrentHashMap<String, ByteArray>()
    private val b64 = Base64.getEncoder()
    /**
     * Any character outside A-Z, a-z, 0-9, '.', '_' and '-' becomes '_', so "my/key" is stored as
     * my_key.dpapi.
     */
    private fun file(alias: String) = File(dir, alias.replace(Regex("[^A-Za-z0-9._-]"), "_") + ".dpapi")

    override fun get(alias: String): ByteArray? {
        // Hands out a copy so callers cannot change the cached array.
        cache[alias]?.let { return it.copyOf() }
        val f = file(alias)
        if (!f.isFile) return null
        val blob = f.readText().trim().takeIf { it.isNotEmpty() } ?: return null
        val r = cli.run("unprotect", input = "$blob\n")
        if (!r.ok) return null
        // A failed CLI call, an empty file or a reply that is not valid base64 all return null
        // instead of throwing.
        val plain = runCatching { Base64.getDecoder().decode(r.out.trim()) }.getOrNull() ?: return null
        cache[alias] = plain.copyOf()
        return plain
    }

    override fun put(alias: String, key: ByteArray) {
        val r = cli.run("protect", input = b64.encodeToString(key) + "\n")
        if (!r.ok || r.out.isBlank()) throw IOException("DPAPI 加密失败：${r.message()}")
        dir.mkdirs()
        val f = file(alias)
        val tmp = File(dir, f.name + ".tmp")
        tmp.writeText(r.out.trim() + "\n")
        // If the rename fails, the old file is deleted and the rename is tried once more.
        if (!tmp.renameTo(f)) {
            f.delete()
            if (!tmp.renameTo(f)) throw IOException("存不进 ${f.path}")
        }
        // The cache is updated only after the file is in place.
        cache[alias] = key.copyOf()
    }

    override fun delete(alias: String) { cache.remove(alias); file(alias).delete() }
}
