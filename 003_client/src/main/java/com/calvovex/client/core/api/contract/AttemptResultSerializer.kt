/*
 * Same wrapper shape as AppliedViaSerializer, with AttemptResult.Unknown passed as the fallback.
 */
package com.calvovex.client.core.api.contract

object AttemptResultSerializer : LenientEnumSerializer<AttemptResult>(
    AttemptResult.generatedSerializer(),
    AttemptResult.entries,
    AttemptResult.Unknown,
)
