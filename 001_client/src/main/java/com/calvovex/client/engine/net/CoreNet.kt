package com.calvovex.client.engine.net

/**
 * 网络原语面:请求、TCP/UDP 探测、解析与控制面客户端均经此取得。
 * 请求与探测失败时抛异常,不返回 null。
 */
interface CoreNet {
    /** 取远端二进制/文本 */
    suspend fun fetch(request: NetRequest): HttpResult

    /** UDP 往返:可经代理端点,端点可为空 */
    suspend fun udpExchange(
        proxy: ProxyEndpoint?,
        host: String,
        port: Int,
        payload: ByteArray,
        timeoutMs: Long,
    ): Pair<Long, ByteArray>

    /** 批量解析主机名 */
    suspend fun resolveAll(
        hosts: Collection<String>,
    ): Map<String, NodeResolution>

    /** TCP 连接,返回耗时 */
    suspend fun tcpConnect(host: String, port: Int, timeoutMs: Long): Long

    /** 一对空闲的本地端口 */
    fun freeLocalPorts(): Pair<Int, Int>

    /** 是否经本机代理 */
    val localProxy: Boolean

    /** 直连是否绕开隧道 */
    val directBypassesTunnel: Boolean

    /** 控制面客户端 */
    fun clash(port: Int, secret: String): ClashClient
}
