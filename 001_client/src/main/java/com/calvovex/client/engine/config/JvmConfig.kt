/*
 * Adapts JVM types for the config: File objects become absolute paths, and the OS supplies two
 * free loopback ports.
 */
package com.calvovex.client.engine.config

import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket

fun RuleSetFiles(geositeCn: File, geoipCn: File) =
    RuleSetFiles(geositeCn.absolutePath, geoipCn.absolutePath)

/** 在本机回环上取两个空闲端口。 */
fun LocalAccess.Companion.freePorts(): Pair<Int, Int> {
    val a = ServerSocket()
    val b = ServerSocket()
    return try {
        // Both sockets stay bound until each has a port, so the two ports can't be the same.
        a.bind(InetSocketAddress("127.0.0.1", 0))
        b.bind(InetSocketAddress("127.0.0.1", 0))
        a.localPort to b.localPort
    } finally {
        a.close(); b.close()
    }
}
