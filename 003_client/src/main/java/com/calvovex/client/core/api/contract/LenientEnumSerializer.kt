package com.calvovex.client.core.api.contract

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder.Companion.UNKNOWN_NAME
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Makes an enum safe against the API emitting a value the client doesn't know yet.
 *
 * On an unknown value this falls back to [fallback] instead of failing the whole DTO.
 * Known values round-trip by the same serial names as the original enum.
 */
abstract class LenientEnumSerializer<E : Enum<E>>(
    private val base: KSerializer<E>,
    private val values: List<E>,
    private val fallback: E,
) : KSerializer<E> {

    /**
     * Encoded as a plain string under its own serial name, separate from the base enum descriptor.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("${base.descriptor.serialName}.Lenient", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): E {
        // Element indices follow declaration order, so values must list entries in that same
        // order.
        val index = base.descriptor.getElementIndex(decoder.decodeString())
        // An unrecognised name yields UNKNOWN_NAME and maps to fallback.
        return if (index == UNKNOWN_NAME) fallback else values[index]
    }

    override fun serialize(encoder: Encoder, value: E) {
        // Ordinal doubles as element index, writing the same serial name.
        encoder.encodeString(base.descriptor.getElementName(value.ordinal))
    }
}
