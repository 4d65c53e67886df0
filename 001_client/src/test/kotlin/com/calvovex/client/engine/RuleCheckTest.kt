/*
 * Checks RuleCheck.usable, which drops rule entries the core cannot read and counts the drops by
 * kind under the map keys shown.
 */
package com.calvovex.client.engine

import com.calvovex.client.engine.config.RuleCheck
import com.calvovex.client.importer.routing.RouteRule
import com.calvovex.client.importer.routing.RuleTarget
import kotlin.test.Test
import kotlin.test.assertEquals

class RuleCheckTest {
    @Test
    fun entriesTheCoreCannotReadAreDroppedAndCountedByKind() {
        val p = RuleTarget.PROXY
        val rules = listOf(
            // A back reference is not RE2: the regex goes, the domain stays.
            RouteRule(p, domain = listOf("a.com"), domainRegex = listOf("(a)\\1", "^b\\.com$")),
            // A bad prefix leaves the rule without conditions: dropped, counted once.
            RouteRule(p, ipCidr = listOf("10.0.0.0/33")),
            RouteRule(p, ipCidr = listOf("2001:db8::/32", "::ffff:1.2.3.4")),
            RouteRule(p, port = listOf(70000), domain = listOf("c.com")),
            // Without usable rule sets only the other conditions remain.
            RouteRule(RuleTarget.DIRECT, ruleSet = listOf("geosite-cn"), domainSuffix = listOf("cn")),
            RouteRule(p, network = "icmp", domain = listOf("d.com")),
            RouteRule(p),
        )
        // With rule sets unusable, the ruleSet condition is removed and the rest of that rule is
        // kept.
        val r = RuleCheck.usable(rules, ruleSetsUsable = false)
        // A bad regex goes alone, but the out-of-range port and the icmp network take their whole
        // rules with them. The /33 prefix and the empty rule also leave nothing.
        assertEquals(
            listOf(
                RouteRule(p, domain = listOf("a.com"), domainRegex = listOf("^b\\.com$")),
                RouteRule(p, ipCidr = listOf("2001:db8::/32", "::ffff:1.2.3.4")),
                RouteRule(RuleTarget.DIRECT, domainSuffix = listOf("cn")),
            ),
            r.rules,
        )
        assertEquals(mapOf("正则" to 1, "IP 段" to 1, "端口" to 1, "规则集" to 1, "网络" to 1, "空规则" to 1), r.dropped)
    }

    @Test
    fun aRuleLeftWithOnlyAPortAfterItsRuleSetGoesIsDropped() {
        val rules = listOf(RouteRule(RuleTarget.DIRECT, ruleSet = listOf("geosite-cn"), port = listOf(443)))
        val r = RuleCheck.usable(rules, ruleSetsUsable = false)
        // Left with only a port, the rule is dropped and counted under the rule-set kind, not as
        // an empty rule.
        assertEquals(emptyList(), r.rules)
        assertEquals(mapOf("规则集" to 1), r.dropped)
    }
}
