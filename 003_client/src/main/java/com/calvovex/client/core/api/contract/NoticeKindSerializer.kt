/*
 * Wraps NoticeKind's generated serializer in LenientEnumSerializer, passing all entries and
 * Unknown.
 */
package com.calvovex.client.core.api.contract

object NoticeKindSerializer : LenientEnumSerializer<NoticeKind>(
    NoticeKind.generatedSerializer(),
    NoticeKind.entries,
    NoticeKind.Unknown,
)
