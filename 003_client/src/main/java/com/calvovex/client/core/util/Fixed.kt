/*
 * Forwards both fixed-point formatters unchanged to Decimals.fixed.
 */
package com.calvovex.client.core.util

import com.calvovex.client.diagnostics.util.Decimals

/** 定点小数文本（如 `"%.1f"`），四舍五入规则同 [Decimals.fixed]。 */
fun fixed(x: Double, digits: Int): String = Decimals.fixed(x, digits)

/**
 * The function and the extension share one JVM signature; JvmName keeps the two apart.
 */
@JvmName("fixedExt")
fun Double.fixed(digits: Int): String = Decimals.fixed(this, digits)
