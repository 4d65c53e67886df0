/*
 * Turns saved subscription rules into a RuleConversion, preferring singBox text, then Clash rule
 * lines with their groups, else null.
 */
package com.calvovex.client.feature.config

import com.calvovex.client.engine.config.SubscriptionRules
import com.calvovex.client.feature.config.data.SubRules
import com.calvovex.client.importer.model.ProxyGroup
import com.calvovex.client.importer.routing.RuleConversion

/** 把 [SubRules] 转为 [RuleConversion]；无原文返回 null。*/
fun SubRules.toConversion(): RuleConversion? {
    // A local copy lets the null check below smart-cast it.
    val sb = singBox
    return when {
        sb != null -> SubscriptionRules.fromSingBox(sb)
        // Groups only travel with Clash lines; with singBox null and rules empty, the result is
        // null.
        rules.isNotEmpty() -> SubscriptionRules.fromClash(
            lines = rules,
            groups = groups.map { ProxyGroup(it.name, it.type, it.members) },
        )
        else -> null
    }
}
