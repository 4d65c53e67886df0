/*
 * Tests the path from Clash rules to sing-box routing. Rule strings are parsed by ClashParser and
 * resolved against proxy groups by ClashRuleConverter. SingBoxRouting then renders them as a
 * sing-box "route" object for a mode chosen by RoutingPresets. The asserts fix the full rule list,
 * the final outbound, how unsupported rules are counted, and how a REJECT catch-all is handled.
 */
package com.calvovex.client.importer

import com.calvovex.client.importer.clash.ClashParser
import com.calvovex.client.importer.model.ProxyGroup
import com.calvovex.client.importer.routing.ClashRuleConverter
import com.calvovex.client.importer.routing.RoutingMode
import com.calvovex.client.importer.routing.RoutingPresets
import com.calvovex.client.importer.routing.RuleTarget
import com.calvovex.client.importer.routing.SingBoxRouting
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlin.test.Test
import kotlin.test.assertEquals

class RoutingTest {
    @Test
    fun clashRulesBecomeSingBoxRouteJson() {
        // The rule after MATCH, "after.match", must not appear in the output. The no-resolve
        // option on the DOMAIN rule must not stop it from being converted.
        val rules = listOf(
            "DOMAIN-SUFFIX,google.com,Proxy", "DOMAIN,a.example.com,Proxy,no-resolve", "PROCESS-NAME,x.exe,DIRECT",
            "GEOIP,CN,DIRECT", "DST-PORT,80/1000-2000,REJECT", "MATCH,Home", "DOMAIN,after.match,DIRECT",
        ).mapNotNull { ClashParser.rule(it) }
        // Rules target the groups, not nodes. The expected JSON sends the url-test group "Proxy"
        // to outbound "proxy". MATCH,Home must resolve to DIRECT, the first member of the select
        // group "Home".
        val groups = listOf(ProxyGroup("Proxy", "url-test", listOf("JP")), ProxyGroup("Home", "select", listOf("DIRECT", "Proxy")))
        val conv = ClashRuleConverter.convert(rules, groups)
        assertEquals(RuleTarget.DIRECT, conv.final)
        // PROCESS-NAME has no conversion, so it is only counted, keyed by rule type.
        assertEquals(mapOf("PROCESS-NAME" to 1), conv.skipped)

        // A subscription-rules mode that the selected node can honour stays in effect here.
        val mode = RoutingPresets.effective(RoutingMode.SUBSCRIPTION_RULES, selectedHasSubscriptionRules = true, isChain = false)
        val route = SingBoxRouting.route(mode, conv)
        // The expected output starts with sniffing, DNS hijack and a direct rule for private IPs.
        // The two domain rules share a target, so they merge into one entry. GEOIP,CN becomes rule
        // set "geoip-cn". "80/1000-2000" splits into a single port and a "1000:2000" range. REJECT
        // uses action "reject" with no outbound.
        val expected = """[{"action":"sniff"},{"protocol":"dns","action":"hijack-dns"},
            {"ip_is_private":true,"action":"route","outbound":"direct"},
            {"domain":["a.example.com"],"domain_suffix":["google.com"],"action":"route","outbound":"proxy"},
            {"rule_set":["geoip-cn"],"action":"route","outbound":"direct"},
            {"port":[80],"port_range":["1000:2000"],"action":"reject"}]"""
        assertEquals(Json.parseToJsonElement(expected), route["rules"])
        // The JsonPrimitive's toString keeps the quotes, hence "\"direct\"".
        assertEquals("\"direct\"", route["final"].toString())
        // A chain has no subscription rules to follow.
        assertEquals(RoutingMode.SMART, RoutingPresets.effective(RoutingMode.SUBSCRIPTION_RULES, true, isChain = true))
    }

    @Test
    fun aRejectFinalBlocksUnmatchedTraffic() {
        val rules = listOf("DOMAIN,a.example.com,DIRECT", "MATCH,REJECT").mapNotNull { ClashParser.rule(it) }
        // An empty group list is enough, because every target here is built in.
        val route = SingBoxRouting.route(RoutingMode.SUBSCRIPTION_RULES, ClashRuleConverter.convert(rules, emptyList()))
        // A REJECT catch-all shows up as a trailing reject rule, so unmatched traffic is dropped.
        assertEquals(Json.parseToJsonElement("""{"action":"reject"}"""), route["rules"]!!.jsonArray.last())
    }
}
