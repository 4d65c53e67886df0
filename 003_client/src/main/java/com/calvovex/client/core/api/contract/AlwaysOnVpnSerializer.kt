/*
 * Passes the annotation-generated serializer and every AlwaysOnVpn entry to LenientEnumSerializer,
 * naming Unknown as fallback.
 */
package com.calvovex.client.core.api.contract

object AlwaysOnVpnSerializer : LenientEnumSerializer<AlwaysOnVpn>(
    AlwaysOnVpn.generatedSerializer(), AlwaysOnVpn.entries, fallback = AlwaysOnVpn.Unknown,
)
