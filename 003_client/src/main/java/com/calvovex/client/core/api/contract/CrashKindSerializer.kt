/*
 * Same LenientEnumSerializer setup as CrashComponentSerializer, using CrashKind entries and
 * CrashKind.Unknown.
 */
package com.calvovex.client.core.api.contract

object CrashKindSerializer : LenientEnumSerializer<CrashKind>(
    CrashKind.generatedSerializer(),
    CrashKind.entries,
    CrashKind.Unknown,
)
