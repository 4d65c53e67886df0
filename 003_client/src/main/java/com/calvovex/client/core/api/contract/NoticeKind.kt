/*
 * Maps backend notice kind strings to enum values by SerialName; KeepGeneratedSerializer keeps
 * generatedSerializer() reachable so NoticeKindSerializer can wrap it.
 */
package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Semantic kind of a backend notice. */
@KeepGeneratedSerializer
@Serializable(with = NoticeKindSerializer::class)
enum class NoticeKind {
    @SerialName("maintenance") Maintenance,
    @SerialName("incident") Incident,
    @SerialName("info") Info,
    @SerialName("unknown") Unknown,
}
