/*
 * Outcome of a text pick: content and optional name, too large, or failed.
 */
package com.calvovex.client.platform

/** 文本择取的结果。 */
sealed interface FileRead {
    data class Ok(val text: String, val name: String?) : FileRead
    /** 超过 [FileAccess.MAX_TEXT_BYTES]。 */
    data object TooLarge : FileRead
    data object Failed : FileRead
}
