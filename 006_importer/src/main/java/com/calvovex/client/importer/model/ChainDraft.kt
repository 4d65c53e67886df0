/*
 * Pairs a chain name with the ordered list of hop names it refers to.
 */
package com.calvovex.client.importer.model

data class ChainDraft(val name: String, val hopNames: List<String>)
