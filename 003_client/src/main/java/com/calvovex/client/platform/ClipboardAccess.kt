package com.calvovex.client.platform

// Clipboard capability. [copy] takes a sensitive flag for the platform's sensitive-content hint; [readText] is paste.
interface ClipboardAccess {
    /** Put [text] on the system clipboard, honoring [sensitive]'s platform hint. */
    fun copy(text: String, sensitive: Boolean)
    /** Current system-clipboard plain text, or null when there is none. */
    fun readText(): String?
    /** Change stamp for clipboard polling, or null when there is none. */
    fun textStamp(): Long?

    /** Whether the system itself confirms clipboard writes to the user. Default false. */
    val systemConfirmsCopy: Boolean get() = false
}
