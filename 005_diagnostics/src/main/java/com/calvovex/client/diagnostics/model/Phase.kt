/*
 * Enumerates seven diagnostic phases for kotlinx.serialization; renaming a Kotlin constant keeps
 * encoded values unchanged, but editing a serial name stops previously encoded strings from
 * decoding.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 诊断阶段；序列化时使用 @SerialName 中的小写名称。 */
@Serializable
enum class Phase {
    @SerialName("resolve") Resolve,
    @SerialName("tcp_connect") TcpConnect,
    @SerialName("udp_handshake") UdpHandshake,
    @SerialName("tls_handshake") TlsHandshake,
    @SerialName("auth") Auth,
    @SerialName("first_byte") FirstByte,
    @SerialName("verify_exit") VerifyExit,
}
