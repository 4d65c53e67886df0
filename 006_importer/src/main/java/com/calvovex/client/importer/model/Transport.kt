package com.calvovex.client.importer.model

/**
 * The stream transport under VLESS / VMess / Trojan; null on the config means plain TCP.
 * [typeName] is the sing-box transport type.
 */
sealed interface Transport {
    val typeName: String

    data class WebSocket(
        val path: String = "/",
        val host: String? = null,
        val headers: Map<String, String> = emptyMap(),
        val maxEarlyData: Int = 0, // 0 = no early data
        val earlyDataHeaderName: String? = null,
    ) : Transport {
        override val typeName get() = "ws"
    }

    data class HttpUpgrade(
        val path: String = "/",
        val host: String? = null,
        val headers: Map<String, String> = emptyMap(),
    ) : Transport {
        override val typeName get() = "httpupgrade"
    }

    data class Http(
        val hosts: List<String> = emptyList(),
        val path: String = "/",
        val method: String? = null,
        val headers: Map<String, String> = emptyMap(),
    ) : Transport {
        override val typeName get() = "http"
    }

    data class Grpc(val serviceName: String) : Transport {
        override val typeName get() = "grpc"
    }

    data object Quic : Transport {
        override val typeName get() = "quic"
    }
}
