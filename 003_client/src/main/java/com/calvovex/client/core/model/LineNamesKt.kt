@file:JvmName("LineNamesKt")

package com.calvovex.client.core.model

import androidx.compose.runtime.Composable
import com.calvovex.client.core.util.Texts
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.line_n
import org.jetbrains.compose.resources.stringResource

/** "Line N" label for line number [n]. */
fun Texts.lineLabel(n: Int): String = getString(Res.string.line_n, n)

/** The same label for plain (non-composable) callers that hold [res]. */
@JvmName("lineLabelOf") fun lineLabel(res: Texts, n: Int): String = res.lineLabel(n)

/**
 * Composable counterpart of Texts.lineLabel, reading the same line_n resource during composition.
 */
@Composable fun lineLabel(n: Int): String = stringResource(Res.string.line_n, n)
