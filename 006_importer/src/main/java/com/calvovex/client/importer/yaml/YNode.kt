package com.calvovex.client.importer.yaml

/** A node of the parsed YAML value tree. */
sealed class YNode
