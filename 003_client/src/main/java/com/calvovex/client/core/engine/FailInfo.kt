package com.calvovex.client.core.engine

import com.calvovex.client.core.model.ServiceStatus

/** 失败结构化诊断。 */
data class FailInfo(
    val cause: FailCause,
    val code: String,
    val networkOk: Boolean,
    val networkType: String,
    val carrier: String?,
    val region: String?,
    val entries: List<String>,
    val transportCount: Int,
    val tcpAndUdpBoth: Boolean = true,
    val serviceStatus: ServiceStatus? = null,
)
