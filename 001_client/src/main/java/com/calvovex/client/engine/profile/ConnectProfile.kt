/*
 * Holds a connection profile read from JSON and lets callers find its transports and entries by
 * id. The parse function accepts a bare object or one wrapped under a "data" key. Both parse and
 * toJson use the shared engineJson settings.
 */
package com.calvovex.client.engine.profile

import com.calvovex.client.engine.engineJson
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

// 顶层连接资料：transports（引擎层）与 entries（用户层）两层结构。

@Serializable
data class ConnectProfile(
    @SerialName("service_id") val serviceId: Long,
    @SerialName("product_type") val productType: String = "standard",
    val name: String = "",
    @SerialName("route_label") val routeLabel: String? = null,
    @SerialName("config_version") val configVersion: Int,
    @SerialName("generated_at") val generatedAt: String? = null,
    val access: ProfileAccess = ProfileAccess(),
    val transports: List<ProfileTransport>,
    val entries: List<ProfileEntry>,
    val selection: Selection = Selection(),
    @SerialName("expected_exit") val expectedExit: ExpectedExit = ExpectedExit(),
    val checks: ProfileChecks = ProfileChecks(),
) {
    /**
     * Returns the first transport whose id matches, or null; later duplicates are never reached.
     */
    fun transport(id: String): ProfileTransport? = transports.firstOrNull { it.id == id }

    fun entry(id: String): ProfileEntry? = entries.firstOrNull { it.id == id }

    /** 1-based 索引；找不到时为 0。 */
    fun transportIndex(id: String): Int = transports.indexOfFirst { it.id == id } + 1

    fun toJson(): String = engineJson.encodeToString(serializer(), this)

    companion object {
        fun parse(json: String): ConnectProfile {
            val el = engineJson.parseToJsonElement(json)
            // Arrays and primitives are rejected here, before any field is decoded.
            val obj = el as? JsonObject ?: throw IllegalArgumentException("连接资料不是一个 JSON 对象")
            // 若存在 "data" 包装对象则取其内容，否则直接使用顶层对象
            val data = obj["data"] as? JsonObject
            // For {"data":{...}} the inner object is decoded; if "data" is absent or is not an
            // object, the top level itself is decoded.
            val root = data ?: obj
            return engineJson.decodeFromJsonElement(serializer(), root)
        }
    }
}
