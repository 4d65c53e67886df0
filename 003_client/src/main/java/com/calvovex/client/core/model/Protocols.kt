/*
 * Derives display and routing facts from an outbound JSON object: a readable protocol label, a
 * transport network, the server port and the raw type. The JSON overload of protocolLabel reads
 * the type and the tls.reality.enabled flag, then delegates to the string overload.
 */
package com.calvovex.client.core.model

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

fun protocolLabel(outbound: JsonObject): String {
    val type = outbound["type"]?.jsonPrimitive?.contentOrNull.orEmpty()
    // runCatching turns a tls or reality value that is not an object into false, and only the
    // exact string "true" counts as enabled.
    val reality = runCatching {
        outbound["tls"]?.jsonObject?.get("reality")?.jsonObject?.get("enabled")?.jsonPrimitive?.contentOrNull?.toBooleanStrictOrNull() == true
    }.getOrDefault(false)
    return protocolLabel(type, reality)
}

/**
 * Unknown types fall back to uppercase, so "naive" becomes "NAIVE" and an empty type stays empty.
 */
fun protocolLabel(type: String, reality: Boolean = false): String =
    when (type.lowercase()) {
        "socks5", "socks" -> "SOCKS5"
        "http" -> "HTTP"
        "trojan" -> "Trojan"
        "vmess" -> "VMess"
        "vless" -> if (reality) "VLESS Reality" else "VLESS"
        "tuic" -> "TUIC"
        "hysteria2", "hy2" -> "Hysteria2"
        "shadowsocks", "ss" -> "Shadowsocks"
        "wireguard" -> "WireGuard"
        "anytls" -> "AnyTLS"
        else -> type.uppercase()
    }

fun transportNetwork(outbound: JsonObject): String =
    when (outbound["type"]?.jsonPrimitive?.contentOrNull?.lowercase()) {
        "tuic", "hysteria2", "hy2", "wireguard" -> "udp"
        else -> "tcp"
    }

/**
 * A missing or non-integer port yields 0.
 */
fun outboundPort(outbound: JsonObject): Int =
    outbound["server_port"]?.jsonPrimitive?.intOrNull ?: 0

fun outboundType(outbound: JsonObject): String =
    outbound["type"]?.jsonPrimitive?.contentOrNull.orEmpty()
