package com.calvovex.client.core.diag

import com.calvovex.client.core.engine.Probe
import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.core.model.appTransports
import com.calvovex.client.core.model.outboundPort
import com.calvovex.client.core.model.outboundType
import com.calvovex.client.core.model.transportNetwork
import com.calvovex.client.diagnostics.privacy.LogSanitizer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Профиль → короткие ссылки на входы и транспорты для диагностики; заметки чистятся `LogSanitizer`.
 */
class ProfileRefs(profile: ServiceProfile?) {
    /** ip (lowercase) → id входа `e<N>`. */
    private val ids: Map<String, String>

    /** ip (lowercase) → подпись входа из профиля (непустой `Entry.label`). */
    private val labels: Map<String, String>

    /** Номер входа N (из id `e<N>`, N > 0) → подпись входа из профиля. */
    val entryNames: Map<Int, String>

    /** Транспорты по индексу: kind/network/port + id. */
    val transports: Map<Int, Transport>

    /** Транспорт по его id. */
    val byId: Map<String, Transport>

    /** id транспорта → его индекс. */
    val lineNumbers: Map<String, Int>

    /** Адреса и host-ы входов и ожидаемый exit-IP — значения, которые `LogSanitizer` оставляет. */
    val allowed: Set<String>

    init {
        val byIp = LinkedHashMap<String, String>()
        val byIpLabel = LinkedHashMap<String, String>()
        val names = LinkedHashMap<Int, String>()
        val entries = profile?.entries.orEmpty()
        entries.forEachIndexed { i, e ->
            val id = e.id.trim().ifEmpty { if (e.public) "e0" else "e${i + 1}" }
            val label = e.label.takeIf { it.isNotBlank() }
            (e.ipv4.map { it to id } + e.ipv6.map { it to id }).forEach { (addr, entryId) ->
                byIp.getOrPut(addr.lowercase()) { entryId }
                // The first non-blank label seen for an address wins, even if that entry does not
                // own the address's id.
                label?.let { byIpLabel.getOrPut(addr.lowercase()) { it } }
            }
            // Ids not of the form e<N>, such as custom ones, get no numbered name.
            val n = id.removePrefix("e").toIntOrNull() ?: return@forEachIndexed
            // e0 is excluded, so public entries never appear in entryNames.
            if (n > 0) label?.let { names.getOrPut(n) { it } }
        }
        ids = byIp
        labels = byIpLabel
        entryNames = names
        val d = profile?.dto
        transports = if (d != null) {
            d.appTransports().associate { (index, t) ->
                index to Transport(t.id, t.kind, t.network.name.lowercase(), t.port)
            }
        } else {
            // Without a dto, ids are built as t<index>; with duplicate indices, the last one wins.
            profile?.transports.orEmpty().sortedBy { it.index }.associate { t ->
                t.index to Transport(
                    "t${t.index}", kindOf(t.outbound),
                    transportNetwork(t.outbound), outboundPort(t.outbound),
                )
            }
        }
        // With a dto, id lookup uses every dto transport rather than only the indexed map.
        byId = d?.transports?.associate { it.id to Transport(it.id, it.kind, it.network.name.lowercase(), it.port) }
            ?: transports.values.associateBy { it.id }
        lineNumbers = transports.entries.associate { (k, t) -> t.id to k }
        val a = mutableSetOf<String>()
        a += ids.keys
        profile?.entries?.forEach { a += it.host.lowercase() }
        profile?.expectedExitIp?.let { a += it }
        allowed = a
    }

    data class Transport(val id: String, val kind: String, val network: String, val port: Int)

    /** Транспорт пробы по transportId; фолбэк — по индексу транспорта. */
    fun transportOf(p: Probe): Transport? =
        p.transportId?.let(byId::get) ?: p.transport?.let(transports::get)

    /** id входа (`e<N>`) по адресу; null, если адрес не принадлежит входам профиля. */
    fun entryId(address: String): String? =
        ids[address.lowercase()]

    /** Имя входа для вывода по адресу; null, если адрес не принадлежит входам профиля. */
    fun entryName(address: String): String? =
        ids[address.lowercase()]?.let { nameOf(address.lowercase(), it) }

    /** Подпись входа из профиля, иначе имя по номеру из id. */
    private fun nameOf(ip: String, entryId: String): String =
        labels[ip] ?: "\u5165\u53e3 ${entryId.removePrefix("e")}"

    /** Заметка: адреса входов заменяются их именами, затем текст чистится `LogSanitizer`. */
    fun noteText(note: String?): String? = note?.let { raw ->
        var s = raw
        // Addresses become names before cleaning, so they are not masked; only the lowercased form
        // in the note is matched.
        ids.entries.sortedByDescending { it.key.length }.forEach { (addr, entryId) -> s = s.replace(addr, nameOf(addr, entryId)) }
        LogSanitizer.clean(s, allowed)
    }

    companion object {
        /** Тип исходящего → kind транспорта. */
        fun kindOf(outbound: JsonObject): String {
            val type = outboundType(outbound).lowercase().ifEmpty { "unknown" }
            // A tls or reality value of the wrong JSON type throws; that case counts as no
            // reality.
            val reality = runCatching {
                outbound["tls"]?.jsonObject?.get("reality")?.jsonObject?.get("enabled")?.jsonPrimitive?.contentOrNull == "true"
            }.getOrDefault(false)
            return when (type) {
                "vless" -> if (reality) "vless_reality" else "vless"
                "http", "socks" -> "socks"
                else -> type
            }
        }
    }
}
