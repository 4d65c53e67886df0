/*
 * A list node whose items are child YNodes, kept in their given order.
 */
package com.calvovex.client.importer.yaml

data class YList(val items: List<YNode>) : YNode()
