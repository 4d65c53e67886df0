/*
 * Holds the ports and random credentials for the local inbounds and turns them into ProxyEndpoint
 * values: the main user for normal traffic, and one probe user per outbound tag. create builds
 * everything at once, while withProbes regenerates only the probe users.
 */
package com.calvovex.client.engine.config

import com.calvovex.client.engine.net.ProxyEndpoint
import com.calvovex.client.engine.secureRandomInt

/**
 * 本机入站的访问参数：mixed 端口、clash 端口、用户名/密码与 secret。
 */
data class LocalAccess(
    val mixedPort: Int,
    val clashPort: Int,
    val username: String,
    val password: String,
    val secret: String,
    /** 探测专用用户，按出口标签索引。 */
    val probeUsers: Map<String, ProbeUser> = emptyMap(),
    val listen: String = "127.0.0.1",
) {
    /** 主用户对应的本地代理。 */
    val proxy: ProxyEndpoint get() = ProxyEndpoint(listen, mixedPort, username, password)

    /** 探测指定出口走的本地代理用户。 */
    fun probeProxy(tag: String): ProxyEndpoint? =
        probeUsers[tag]?.let { ProxyEndpoint(listen, mixedPort, it.username, it.password) }

    /** 按给定出口标签重新生成探测用户。 */
    fun withProbes(probeTags: List<String>): LocalAccess =
        copy(probeUsers = probesFor(probeTags))

    companion object {
        // Omits look-alike characters such as l, I, O, 0 and 1.
        private const val ALPHA = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789"

        fun token(n: Int): String =
            buildString { repeat(n) { append(ALPHA[secureRandomInt(ALPHA.length)]) } }

        fun create(probeTags: List<String>, ports: Pair<Int, Int>): LocalAccess =
            LocalAccess(
                mixedPort = ports.first, clashPort = ports.second,
                username = "nm-${token(8)}", password = token(24), secret = token(32),
                probeUsers = probesFor(probeTags),
            )

        // Usernames carry the tag's index, so the second tag gets p1- plus 6 random characters; a
        // repeated tag keeps only its last entry in the map.
        private fun probesFor(tags: List<String>): Map<String, ProbeUser> =
            tags.mapIndexed { i, tag ->
                tag to ProbeUser(tag, "p${i}-${token(6)}", token(16))
            }.toMap()
    }
}
