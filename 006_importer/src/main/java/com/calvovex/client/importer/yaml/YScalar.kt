package com.calvovex.client.importer.yaml

/** A scalar value; [quoted] records whether it was written as a quoted scalar. */
data class YScalar(val value: String, val quoted: Boolean = false) : YNode()
