package com.calvovex.client.core.api.contract

/** Falls back to [StepOutcome.Unknown] for an unrecognised wire value. */
object StepOutcomeSerializer : LenientEnumSerializer<StepOutcome>(
    StepOutcome.generatedSerializer(), StepOutcome.entries, StepOutcome.Unknown,
)
