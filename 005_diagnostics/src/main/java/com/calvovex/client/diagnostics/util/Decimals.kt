package com.calvovex.client.diagnostics.util

/**
 * Форматирование Double с фиксированным числом знаков после запятой (аналог `"%.Nf"`) без
 * платформенного `String.format`. Округление half-up по десятичной записи числа.
 */
object Decimals {
    fun fixed(x: Double, digits: Int): String {
        require(digits >= 0)
        if (x.isNaN()) return "NaN"
        if (x.isInfinite()) return if (x > 0) "Infinity" else "-Infinity"
        val neg = x < 0.0 || 1.0 / x < 0.0  // -0.0 тоже считается отрицательным
        val s = kotlin.math.abs(x).toString()
        val mant = s.substringBefore('E').substringBefore('e')
        // Very small or large values print with an exponent. 1.0E-5 gives a mantissa of "1.0" and
        // an exponent of -5.
        val exp = (s.substringAfter('E', s.substringAfter('e', "0"))).toInt()
        val intPart = mant.substringBefore('.')
        val frac = mant.substringAfter('.', "")
        var digitsStr = intPart + frac
        // позиция десятичной точки в digitsStr
        var point = intPart.length + exp
        // For 1.0E-5, point is -4, so five zeros are prepended: "0000010" with point 1.
        if (point <= 0) {
            digitsStr = "0".repeat(1 - point) + digitsStr
            point = 1
        }
        // нужна ещё одна цифра после последней показываемой — для округления
        if (digitsStr.length < point + digits + 1) {
            digitsStr += "0".repeat(point + digits + 1 - digitsStr.length)
        }
        val keep = digitsStr.substring(0, point + digits).toCharArray()
        // Rounding uses the decimal text, so fixed(2.5, 0) gives "3".
        if (digitsStr[point + digits] >= '5') {
            var i = keep.size - 1
            while (i >= 0) {
                if (keep[i] != '9') {
                    keep[i]++
                    break
                }
                keep[i] = '0'
                i--
            }
            // Example: fixed(9.96, 1) turns "99" into "00" with a carry, then "100" with point 2,
            // which gives "10.0".
            if (i < 0) {
                // перенос за старший разряд
                val bumped = "1" + keep.concatToString()
                return sign(neg, bumped, point + 1, digits)
            }
        }
        return sign(neg, keep.concatToString(), point, digits)
    }

    private fun sign(negative: Boolean, digitsText: String, point: Int, digits: Int): String {
        val int = digitsText.substring(0, point).trimStart('0').ifEmpty { "0" }
        val fr = digitsText.substring(point)
        val body = if (digits == 0) int else int + "." + fr
        return (if (negative) "-" else "") + body
    }
}
