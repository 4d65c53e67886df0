package com.calvovex.client.engine.select

import com.calvovex.client.engine.nowMs

/** 设备侧运行时上下文。 */
data class PlanContext(
    val country: String? = null,
    val asn: Long? = null,
    val ipv6Ok: Boolean = false,
    val coreVersion: String = CoreSupport.VERSION,
    val supportedTypes: Set<String> = CoreSupport.OUTBOUND_TYPES,
    /** 记住的上次选择 */
    val remembered: RememberedCombo? = null,
    val now: Long = nowMs(),
)
