/*
 * Stores key/value preferences as a single JSON object file. An in-memory map is loaded lazily on
 * first access and then serves every read and edit. Reads and edits share one lock. Each edit
 * changes the map, turns the whole map into a string while still holding the lock, and queues a
 * write of that string on a single-threaded IO scope, so snapshots reach the disk in commit order.
 */
package com.calvovex.client.platform

import com.calvovex.client.core.storage.Fs
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull

/**
 * 把一个 JSON 对象文件当作 KeyValueStore 用。
 *
 * **改完 map 立刻同步返回（内存即读即所见），落盘丢到串行写线程异步做。**
 * 文件读不出或不是 JSON 对象时按空表处理。
 *
 * @param path 文件路径。
 */
internal class JsonFilePrefs(private val path: String) : KeyValueStore {

    private val lock = Any()
    /**
     * Stays null until loaded() first runs and is never reset afterwards, so later outside changes
     * to the file are not seen.
     */
    private var map: MutableMap<String, JsonElement>? = null

    // 单线程写盘，保证按提交顺序落盘
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    private val writer = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))

    /**
     * Callers hold lock. Any failure to read, decode, parse or cast gives an empty map; for
     * example, a file containing [1,2] fails the JsonObject cast.
     */
    private fun loaded(): MutableMap<String, JsonElement> = map ?: run {
        val parsed = runCatching {
            val text = Fs.read(path).decodeToString()
            Json.parseToJsonElement(text) as JsonObject
        }.getOrNull()?.toMutableMap() ?: mutableMapOf()
        map = parsed
        parsed
    }

    override fun getString(key: String, defaultValue: String?): String? = synchronized(lock) {
        val v = loaded()[key] as? JsonPrimitive
        // A stored number or JSON null is not a string primitive, so it yields defaultValue.
        if (v != null && v.isString) v.contentOrNull ?: defaultValue else defaultValue
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean = synchronized(lock) {
        (loaded()[key] as? JsonPrimitive)?.booleanOrNull ?: defaultValue
    }

    override fun edit(block: KeyValueStore.Editor.() -> Unit) {
        synchronized(lock) {
            val m = loaded()
            val editor = object : KeyValueStore.Editor {   // 同步改内存…
                override fun putString(key: String, value: String) { m[key] = JsonPrimitive(value) }
                override fun putBoolean(key: String, value: Boolean) { m[key] = JsonPrimitive(value) }
                override fun remove(key: String) { m.remove(key) }
            }
            block(editor)
            // Taking the snapshot inside the lock keeps the queued writes in edit order, so the
            // last write on disk matches the latest map.
            val snapshot = JsonObject(m.toMap()).toString()               // …在锁内取快照，保顺序无并发访问
            writer.launch {                                               // …慢盘丢后台
                try {
                    // Only IOException is ignored; the in-memory map stays current either way.
                    Fs.writeAtomic(path, snapshot.encodeToByteArray())
                } catch (_: IOException) {
                    // 写盘失败忽略，内存中仍是最新值
                }
            }
        }
    }
}
