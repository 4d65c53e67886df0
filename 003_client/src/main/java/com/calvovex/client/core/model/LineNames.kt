package com.calvovex.client.core.model

/**
 * Derives a line's or entry's numeric label from the first number in a name or id,
 * falling back to list position when neither has one.
 */
internal object LineNames {
    private val digits = Regex("\\d+")

    /**
     * Only the first digit run counts, with no sign; a run too large for Int yields null, so
     * callers fall back to the next source.
     */
    private fun numberIn(s: String?): Int? = s?.let { digits.find(it)?.value?.toIntOrNull() }

    /** Line number: the number in the name, then a positive number in the id, then the position. */
    fun line(name: String?, id: String?, position: Int): Int =
        numberIn(name)
            ?: numberIn(id)?.takeIf { it > 0 }
            ?: position

    /** Entry number: a positive number in the id, else the position. */
    fun entry(id: String?, position: Int): Int = numberIn(id)?.takeIf { it > 0 } ?: position
}
