package com.calvovex.client.importer.yaml

/** Entry point for parsing YAML text into a [YNode] tree. */
object Yaml {
    /**
     * A fresh parser for each call, so no state carries between documents.
     */
    fun parse(text: String): YNode = YamlParser(text).parseDocument()
}
