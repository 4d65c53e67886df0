/*
 * Holds one profile change record for kotlinx.serialization, with the actor field read and written
 * through a custom serializer.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.Serializable

/**
 * The last four fields default to null, so input that omits them still decodes.
 */
@Serializable
data class ProfileChange(
    val id: String,
    val configVersion: Int,
    val changedAt: String,
    val changedDisplay: String,
    @Serializable(with = ChangeActorSerializer::class)
    val actor: ChangeActor,
    val actorLabel: String?,
    val summary: String,
    val affectsPublic: Boolean,
    val oldValidUntil: String? = null,
    val oldValidDisplay: String? = null,
    val appliedOnThisDevice: Boolean? = null,
    val effectLabel: String? = null,
)
