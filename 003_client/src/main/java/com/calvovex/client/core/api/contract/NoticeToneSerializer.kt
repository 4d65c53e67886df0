/*
 * Wraps NoticeTone's generated serializer in LenientEnumSerializer, passing all entries and
 * Unknown.
 */
package com.calvovex.client.core.api.contract

object NoticeToneSerializer : LenientEnumSerializer<NoticeTone>(
    NoticeTone.generatedSerializer(),
    NoticeTone.entries,
    NoticeTone.Unknown,
)
