/*
 * Holds one line of input as its number, indentation width and text.
 */
package com.calvovex.client.importer.yaml

internal class Line(val no: Int, val indent: Int, val text: String)
