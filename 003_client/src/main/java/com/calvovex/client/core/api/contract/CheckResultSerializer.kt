/*
 * Wraps the generated CheckResult serializer, passing all entries and Unknown as fallback.
 */
package com.calvovex.client.core.api.contract

object CheckResultSerializer :
    LenientEnumSerializer<CheckResult>(CheckResult.generatedSerializer(), CheckResult.entries, CheckResult.Unknown)
