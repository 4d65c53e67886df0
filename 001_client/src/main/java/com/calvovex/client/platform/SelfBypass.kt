package com.calvovex.client.platform

/** 本进程出网的免自引流规则。 */
data class SelfBypass(
    /** 本进程自身的进程路径。 */
    val processPaths: List<String>,
)
