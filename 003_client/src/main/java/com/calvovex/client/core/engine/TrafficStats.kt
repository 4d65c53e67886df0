package com.calvovex.client.core.engine

/**
 * 流量统计，纯数据。
 */
data class TrafficStats(
    val downBps: Long,        // 实时下行 B/s
    val upBps: Long,          // 实时上行 B/s
    val sessionBytes: Long,   // 本次连接累计字节
    val latencyMs: Int,       // 延迟 ms
    val downBytes: Long = 0,  // 本次连接累计下行字节
    val upBytes: Long = 0,    // 本次连接累计上行字节
)
