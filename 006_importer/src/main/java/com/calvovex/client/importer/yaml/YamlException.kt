/*
 * An exception that carries its message plus an integer line, readable by whoever catches it.
 */
package com.calvovex.client.importer.yaml

class YamlException(message: String, val line: Int) : Exception(message)
