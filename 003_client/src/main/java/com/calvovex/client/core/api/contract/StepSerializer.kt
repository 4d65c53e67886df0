/*
 * Hands Step's generated serializer, all its entries and Step.Unknown to LenientEnumSerializer.
 */
package com.calvovex.client.core.api.contract

object StepSerializer : LenientEnumSerializer<Step>(
    Step.generatedSerializer(),
    Step.entries,
    Step.Unknown,
)
