/*
 * A mapping node from string keys to child YNodes; get returns null for an absent key.
 */
package com.calvovex.client.importer.yaml

data class YMap(val entries: Map<String, YNode>) : YNode() {
    fun get(key: String): YNode? = entries[key]
}
