/*
 * One row of ConnCardUi.hops; em and ms may be null.
 */
package com.calvovex.client.feature.services

data class HopLine(val label: String, val name: String, val em: String?, val ms: String?)
