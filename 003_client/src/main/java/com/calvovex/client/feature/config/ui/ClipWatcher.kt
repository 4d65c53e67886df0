/*
 * Decides whether clipboard text should trigger an import prompt. The check runs in order: it
 * reads the clipboard's stamp, reads and size-limits the text, compares it against a stored hash,
 * parses it on a background dispatcher, and drops nodes the repository reports as duplicates. The
 * stamp is kept only in this object's memory, while the hash is persisted through the repository.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.importer.Importer
import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.platform.ClipboardAccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 剪贴板“识别可导入内容”。按剪贴板的时间戳 [ClipboardAccess.textStamp] 只看新复制的内容；
 * 同一段内容只提示一次（记哈希）。
 */
object ClipWatcher {

    // 上次看过的剪贴板时间戳，同一次复制只看一次。
    private var lastStamp: Long? = null

    /**
     * 看一眼剪贴板，决定要不要弹窗。
     *
     * 三道筛：拿不到时间戳或跟上次一样 → 静默；空串 / 只含空白 / 超长 → 静默；
     * 哈希跟上次弹过的一样 → 静默（记哈希防重复打扰）。能解析出新节点才 [ClipPrompt.Nodes]；
     * 只是一条裸订阅链接且没订阅过才 [ClipPrompt.Subscription]；其他（普通文字、已订阅过的链接）一律 null。
     *
     * 要弹窗时把哈希记入偏好（[ConfigRepository.setClipHash]），所以即使用户点“忽略”，这一段以后也不再问。
     */
    suspend fun check(clipboard: ClipboardAccess, repo: ConfigRepository): ClipPrompt? {
        val stamp = clipboard.textStamp() ?: return null
        if (lastStamp == stamp) return null
        // The stamp is recorded before the text is read, so a copy whose text is rejected is not
        // read again.
        lastStamp = stamp
        // 空串 / 只含空白不认；超大文本也不认
        val text = clipboard.readText()?.takeIf { it.isNotBlank() && it.length <= 256 * 1024 } ?: return null
        val hash = text.hashCode()
        if (repo.prefs.value.clipHash == hash) return null

        val result = withContext(Dispatchers.Default) { Importer.parse(text) }
        // 已经导入过的节点别再提（重复粘贴不该老弹），订阅按 URL 比。
        val existing = repo.duplicates(result).keys
        // Duplicate keys are indices into result.nodes, so nodes are removed by position.
        val fresh = result.nodes.filterIndexed { i, _ -> i !in existing }
        val prompt = when {
            fresh.isNotEmpty() -> {
                // For example, protocols A, A, B, C, D give count 5 and the label "A、B、C…".
                val names = fresh.map { it.node.protocol.displayName }.distinct()
                ClipPrompt.Nodes(
                    fresh.size,
                    names.take(3).joinToString("、") + if (names.size > 3) "…" else "",
                    text,
                )
            }
            // 剪贴板里只有一条新订阅链接——也能用，但得先订阅
            result.nodes.isEmpty() && result.subscriptionUrls.size == 1 ->
                if (repo.subs.value.none { it.url.trim() == result.subscriptionUrls[0].trim() })
                    ClipPrompt.Subscription(result.subscriptionUrls[0])
                else null
            else -> null // 普通文字 / 已导入的内容：不打扰
        }
        // 要弹窗才记哈希，这一段以后不再问。
        if (prompt != null) repo.setClipHash(hash)
        return prompt
    }
}
