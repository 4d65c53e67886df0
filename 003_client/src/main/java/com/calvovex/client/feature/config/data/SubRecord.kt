package com.calvovex.client.feature.config.data

import kotlinx.serialization.Serializable

/**
 * 订阅的记录：地址、更新间隔、用户改名/删掉的节点、最近一次拉取的结果与流量信息。
 */
@Serializable
data class SubRecord(
    val id: String,
    val name: String,
    val url: String,
    val intervalHours: Int? = null,
    val addedAt: Long = 0L,
    val disabled: Boolean = false,
    val renamed: Map<String, String> = emptyMap(),
    val removed: List<String> = emptyList(),
    val lastAttemptAt: Long? = null,
    val lastSuccessAt: Long? = null,
    val lastError: String? = null,
    val lastHttpStatus: Int? = null,
    val certificateFailure: Boolean = false,
    val failures: Int = 0,
    val nextRetryAt: Long? = null,
    val format: String? = null,
    val upload: Long? = null,
    val download: Long? = null,
    val total: Long? = null,
    /** unix 秒。 */
    val expire: Long? = null,
    val ruleCount: Int = 0,
)
