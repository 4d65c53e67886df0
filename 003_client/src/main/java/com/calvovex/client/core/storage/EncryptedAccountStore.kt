/*
 * Stores string values encrypted on disk, with each account kept in its own directory and key
 * alias, both named from a hash of the account id. The current account in _account decides where
 * read, write and delete go. Every change bumps revision, and observe re-reads on each bump, so
 * watchers see new values without polling. A single mutex serializes all file and key work.
 */
package com.calvovex.client.core.storage

import com.calvovex.client.core.util.hex2
import com.calvovex.client.core.util.sha256
import com.calvovex.client.platform.SecretBox
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * 按账号隔离的加密存储 —— 目录 + 别名都以 accountId 的 SHA-256 截取哈希命名。
 * 切换账号时 _account 变化，读写范围自动切走；旧账号数据静置，
 * 重新登入同账号时原样回来。值用账号专属密钥加密落盘。
 */
class EncryptedAccountStore(
    private val root: String,
    private val crypto: SecretBox,
) : AccountStore {
    /**
     * Null means no account: read returns null, and write and delete do nothing.
     */
    private val _account = MutableStateFlow<String?>(null)
    override val account: StateFlow<String?> = _account.asStateFlow()

    /** 每次切换/写/删/wipe +1 —— observe 的键在 _account 不变时也能刷新。 */
    private val revision = MutableStateFlow(0L)

    private val mutex = Mutex()

    /**
     * Setting the same id again does not re-emit _account, but the revision bump still makes
     * observers re-read.
     */
    fun setAccount(accountId: String?) {
        _account.value = accountId
        revision.value++
    }

    /**
     * Uses the first 12 bytes of the digest of a prefixed id, so the raw id never appears in paths
     * or alias names.
     */
    private fun hashOf(accountId: String): String =
        sha256("calvovex.account:$accountId".encodeToByteArray())
            .take(12)
            .joinToString("") { it.hex2() }

    private fun dirOf(accountId: String) = "${root.trimEnd('/')}/${hashOf(accountId)}"
    private fun aliasOf(accountId: String) = "nm.account.${hashOf(accountId)}"
    private fun fileOf(accountId: String, key: String): String {
        // The allowed characters exclude '/', so a key cannot point outside the account directory.
        // An empty or invalid key throws IllegalArgumentException.
        require(key.isNotEmpty() && key.all { it.isLetterOrDigit() || it == '.' || it == '-' || it == '_' }) {
            "键名只能用字母、数字、点、横线、下划线：$key"
        }
        return "${dirOf(accountId)}/$key.bin"
    }

    override suspend fun read(key: String): String? {
        // The account is read once, so a switch during the call does not redirect this operation.
        val acct = _account.value ?: return null
        return withContext(Dispatchers.IO) {
            mutex.withLock {
                val path = fileOf(acct, key)
                if (!Fs.exists(path)) return@withLock null
                // A failed decryption gives null, the same result as a missing file.
                runCatching { crypto.decrypt(aliasOf(acct), Fs.read(path)).decodeToString() }.getOrNull()
            }
        }
    }

    override suspend fun write(key: String, value: String) {
        val acct = _account.value ?: return
        withContext(Dispatchers.IO) {
            mutex.withLock {
                Fs.writeAtomic(fileOf(acct, key), crypto.encrypt(aliasOf(acct), value.encodeToByteArray()))
            }
        }
        revision.value++
    }

    override suspend fun delete(key: String) {
        val acct = _account.value ?: return
        withContext(Dispatchers.IO) { mutex.withLock { Fs.delete(fileOf(acct, key)) } }
        revision.value++
    }

    /**
     * flatMapLatest drops the old account's stream on a switch. The revision StateFlow replays its
     * current value, so the first read runs on subscribe. distinctUntilChanged hides bumps that
     * left this key unchanged.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun observe(key: String): Flow<String?> =
        _account
            .flatMapLatest { acct ->
                if (acct == null) flowOf(null) else revision.map { read(key) }
            }
            .distinctUntilChanged()
            .flowOn(Dispatchers.IO)

    /**
     * Takes any account id, not only the current one. A failure to delete the key is ignored once
     * the directory is removed.
     */
    override suspend fun wipe(accountId: String) {
        withContext(Dispatchers.IO) {
            mutex.withLock {
                Fs.deleteRecursively(dirOf(accountId))
                runCatching { crypto.deleteKey(aliasOf(accountId)) }
            }
        }
        revision.value++
    }
}
