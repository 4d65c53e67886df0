/*
 * The single shared YNode instance used to stand for a null value.
 */
package com.calvovex.client.importer.yaml

data object YNull : YNode()
