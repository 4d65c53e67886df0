/*
 * Orders devices so that current ones come ahead of the rest.
 */
package com.calvovex.client.feature.me

import com.calvovex.client.core.api.contract.Device

internal class DeviceCurrentComparator<T> : Comparator<Device> {
    /**
     * The arguments are swapped, so true sorts before false.
     */
    override fun compare(
        a: Device,
        b: Device,
    ): Int = compareValues(b.isCurrent, a.isCurrent)
}
