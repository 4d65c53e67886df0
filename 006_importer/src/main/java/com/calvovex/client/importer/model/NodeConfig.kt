package com.calvovex.client.importer.model

/** 协议参数体：每种协议各自一个实现（强类型，不是 Map）。 */
sealed interface NodeConfig {
    /**
     * Common fields let callers read address and credential without matching each protocol type.
     */
    val protocol: Protocol
    val server: String
    val port: Int
    /** 主凭据（密码 / uuid / 预共享密钥）；可空串。 */
    val credential: String
}
