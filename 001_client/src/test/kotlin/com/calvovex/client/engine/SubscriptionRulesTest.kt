/*
 * Checks how SubscriptionRules turns a subscription's routing into RouteRules. It covers two
 * inputs: a JSON config with outbounds and a route block, and a list of rule lines with proxy
 * groups. Targets are resolved through the named outbound or group to DIRECT, REJECT or PROXY.
 * Rules that cannot be carried over are not kept; they are tallied in `skipped` under a reason
 * key. `total` counts the rules that were considered.
 */
package com.calvovex.client.engine

import com.calvovex.client.engine.config.SubscriptionRules
import com.calvovex.client.importer.model.ProxyGroup
import com.calvovex.client.importer.routing.RouteRule
import com.calvovex.client.importer.routing.RuleTarget
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

class SubscriptionRulesTest {
    @Test
    fun singBoxRouteRulesBecomeRouteRulesThroughTheirOutbounds() {
        // "sel" is a selector whose default "cn" is a direct outbound, "hk" is a vless outbound,
        // and "dns-out" handles DNS; the route block has two remote rule sets and nine rules.
        val config = Json.parseToJsonElement(
            """{"outbounds":[{"type":"selector","tag":"sel","outbounds":["cn","hk"],"default":"cn"},
                {"type":"direct","tag":"cn"},{"type":"vless","tag":"hk"},{"type":"dns","tag":"dns-out"}],
              "route":{"rule_set":[{"tag":"my-cn","type":"remote","url":"https://x/geosite-geolocation-cn.srs"},
                                   {"tag":"ads","type":"remote","url":"https://x/ads.srs"}],
                "rules":[{"action":"sniff"},
                  {"rule_set":["my-cn"],"domain_suffix":[".example.cn"],"outbound":"sel"},
                  {"domain_keyword":"tracker","action":"reject"},
                  {"ip_cidr":["10.0.0.0/8"],"network":["TCP"],"port":[22,443],"outbound":"hk"},
                  {"protocol":"dns","outbound":"dns-out"},
                  {"rule_set":["ads"],"outbound":"hk"},
                  {"type":"logical","mode":"or","rules":[],"outbound":"hk"},
                  {"process_name":["curl"],"outbound":"cn"},
                  {"outbound":"hk"}],
                "final":"sel"}}""",
        ).jsonObject
        // The kept rules show the mapping. Outbound "sel" resolves through its default to DIRECT.
        // The leading dot of ".example.cn" is dropped. Rule set "my-cn" comes out as "geosite-cn".
        // A reject action becomes REJECT. The vless outbound becomes PROXY, with the network
        // lowercased and the ports kept.
        val c = SubscriptionRules.fromSingBox(config)
        assertEquals(
            listOf(
                RouteRule(RuleTarget.DIRECT, domainSuffix = listOf("example.cn"), ruleSet = listOf("geosite-cn")),
                RouteRule(RuleTarget.REJECT, domainKeyword = listOf("tracker")),
                RouteRule(RuleTarget.PROXY, ipCidr = listOf("10.0.0.0/8"), port = listOf(22, 443), network = "tcp"),
            ),
            c.rules,
        )
        // "final" names the selector too, so it resolves the same way, to DIRECT.
        assertEquals(RuleTarget.DIRECT, c.final)
        // The route has nine rules, but only eight are counted: 3 kept plus 5 skipped. The sniff
        // action counts as neither.
        assertEquals(8, c.total)
        // The protocol, logical and process_name rules and the "ads" rule set are each skipped
        // under their own key; the bare {"outbound":"hk"}, which has no matcher, goes under "空规则".
        assertEquals(mapOf("protocol" to 1, "rule_set" to 1, "logical" to 1, "process_name" to 1, "空规则" to 1), c.skipped)
        // On the desktop the process rule is kept.
        assertEquals(listOf("curl"), SubscriptionRules.fromSingBox(config, onDesktop = true).rules.last().processName)
    }

    @Test
    fun clashLinesThatDoNotParseAreCountedAsSkipped() {
        // The comment line and the blank line are not counted, leaving three lines. "Home" holds
        // only DIRECT, so its suffix rule becomes DIRECT; "Proxy" holds a node, so MATCH sets
        // final to PROXY; "DOMAIN,only-two" lacks a target and is skipped under "写法不对".
        val c = SubscriptionRules.fromClash(
            listOf("# home", "", "DOMAIN-SUFFIX,.example.cn,Home", "DOMAIN,only-two", "MATCH,Proxy"),
            listOf(ProxyGroup("Home", "select", listOf("DIRECT")), ProxyGroup("Proxy", "select", listOf("hk-1"))),
        )
        assertEquals(listOf(RouteRule(RuleTarget.DIRECT, domainSuffix = listOf("example.cn"))), c.rules)
        assertEquals(RuleTarget.PROXY, c.final)
        assertEquals(3, c.total)
        assertEquals(mapOf("写法不对" to 1), c.skipped)
    }
}
