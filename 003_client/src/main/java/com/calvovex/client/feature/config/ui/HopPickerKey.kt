package com.calvovex.client.feature.config.ui

/**
 * Item key lookup for the hop picker's indexed list.
 */
class HopPickerKey(
    private val key: (Int, PickRow) -> Any,
    private val items: List<PickRow>,
) : (Int) -> Any {
    /**
     * Lazy lists require each key to be unique across all items.
     */
    override fun invoke(index: Int): Any =
        key(index, items[index])
}
