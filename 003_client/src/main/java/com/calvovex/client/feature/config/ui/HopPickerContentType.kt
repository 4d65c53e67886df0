package com.calvovex.client.feature.config.ui

/**
 * Content type for the hop picker's indexed list; every row has the same (null) type.
 */
class HopPickerContentType(
    private val items: List<PickRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // This read still throws for an out-of-range index, the same as the key lookup.
        items[index]
        return null
    }
}
