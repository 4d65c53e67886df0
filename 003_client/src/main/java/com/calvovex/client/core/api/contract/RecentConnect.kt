/*
 * Serializable record of one connection attempt: timestamp string, success flag, and optional
 * step, error code, config version, address and transport id.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * Every nullable field defaults to null, so encoded input that omits it still decodes; step and
 * errorCode use their own serializers.
 */
@Serializable
data class RecentConnect(
    val at: String,
    val ok: Boolean,
    @Serializable(with = StepSerializer::class)
    val step: Step? = null,
    @Serializable(with = ConnectErrorCodeSerializer::class)
    val errorCode: ConnectErrorCode? = null,
    val configVersion: Int? = null,
    val address: String? = null,
    val transportId: String? = null,
)
