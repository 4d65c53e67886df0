/*
 * Lists the four channels an import preview can come from.
 */
package com.calvovex.client.feature.config.ui

enum class ImportSource {
    Clipboard, Qr, File, Text
}
