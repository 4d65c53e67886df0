/*
 * Names the three outcomes a matched rule applies: proxy, direct or reject.
 */
package com.calvovex.client.importer.routing

enum class RuleTarget { PROXY, DIRECT, REJECT }
