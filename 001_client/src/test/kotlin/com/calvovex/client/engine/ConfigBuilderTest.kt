/*
 * Checks the sing-box JSON that ConfigBuilder writes by reading it back as plain JSON objects. One
 * test plans a single entry with two IPv4 addresses into candidates and builds the service config;
 * the other chains two hops. The helpers use getValue and first, so a missing key or tag fails the
 * test with an exception rather than a null.
 */
package com.calvovex.client.engine

import com.calvovex.client.engine.config.ConfigBuilder
import com.calvovex.client.engine.config.HopSpec
import com.calvovex.client.engine.config.LocalAccess
import com.calvovex.client.engine.config.PlatformOptions
import com.calvovex.client.engine.profile.ConnectProfile
import com.calvovex.client.engine.profile.ProfileEntry
import com.calvovex.client.engine.profile.ProfileTransport
import com.calvovex.client.engine.select.PlanContext
import com.calvovex.client.engine.select.Planner
import com.calvovex.client.importer.routing.RoutingMode
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class ConfigBuilderTest {
    private fun JsonObject.arr(key: String) = getValue(key).jsonArray.map { it.jsonObject }
    private fun JsonObject.str(key: String) = getValue(key).jsonPrimitive.content
    private fun byTag(list: List<JsonObject>, tag: String) = list.first { it.str("tag") == tag }

    @Test
    fun serviceConfigHasOneProbeUserPerCandidateAndASelector() {
        val transport = ProfileTransport(
            "t1", kind = "vless",
            outbound = buildJsonObject { put("type", "vless"); put("server", "x"); put("server_port", 443); put("detour", "y") },
        )
        val entry = ProfileEntry("e1", ipv4 = listOf("10.0.0.1", "10.0.0.2"), transportIds = listOf("t1"))
        val profile = ConnectProfile(7, configVersion = 3, transports = listOf(transport), entries = listOf(entry))
        // One transport times two addresses gives two candidates, tagged e1-t1-ip4-0 and
        // e1-t1-ip4-1 in address order.
        val candidates = Planner.plan(profile, PlanContext(now = 0)).candidates
        // The second port of the pair becomes the Clash API listener, as the external_controller
        // check further down shows.
        val local = LocalAccess.create(candidates.map { it.tag }, 20000 to 20001)

        // SMART without rule-set files falls back to GLOBAL.
        val built = ConfigBuilder.forService(candidates, candidates[1], RoutingMode.SMART, local, PlatformOptions())
        assertEquals(RoutingMode.GLOBAL, built.mode)
        assertNotNull(built.routing.note)

        val json = built.json
        val outs = json.arr("outbounds")
        // Candidate outbounds come first in plan order, then the selector and then the direct
        // outbound.
        assertEquals(listOf("e1-t1-ip4-0", "e1-t1-ip4-1", "proxy", "direct"), outs.map { it.str("tag") })
        assertEquals("10.0.0.2", byTag(outs, "e1-t1-ip4-1").str("server"))
        // The detour set on the transport's outbound does not reach the candidate outbound.
        assertFalse("detour" in byTag(outs, "e1-t1-ip4-0"))
        val selector = byTag(outs, "proxy")
        assertEquals("selector", selector.str("type"))
        assertEquals(candidates[1].tag, selector.str("default"))

        val users = json.arr("inbounds").single().arr("users").map { it.str("username") }
        // The inbound lists the plain local user first, then one probe user per candidate in plan
        // order.
        assertEquals(listOf(local.username) + candidates.map { local.probeUsers.getValue(it.tag).username }, users)
        val route = json.getValue("route").jsonObject
        val authRules = route.arr("rules").filter { "auth_user" in it }
        // Each probe user's auth_user rule routes to its own candidate, so traffic sent as that
        // user does not depend on the selector's choice.
        assertEquals(candidates.map { it.tag }, authRules.map { it.str("outbound") })
        assertEquals(local.probeUsers.getValue(candidates[0].tag).username, authRules[0].getValue("auth_user").jsonArray[0].jsonPrimitive.content)
        assertEquals("proxy", route.str("final"))

        val clash = json.getValue("experimental").jsonObject.getValue("clash_api").jsonObject
        assertEquals("127.0.0.1:20001", clash.str("external_controller"))
        assertEquals(local.secret, clash.str("secret"))
    }

    @Test
    fun hopsAreChainedAndNodeDomainsResolveThroughHosts() {
        val hop1 = HopSpec("a", buildJsonObject { put("type", "trojan"); put("server", "10.1.1.1"); put("server_port", 443) })
        val hop2 = HopSpec("b", buildJsonObject { put("type", "vmess"); put("server", "Node.Example.com"); put("server_port", 8443) })
        val local = LocalAccess.create(listOf("hop-1", "hop-2"), 20010 to 20011)
        // The hosts key is lower-case while the hop's server is written Node.Example.com. The
        // lookup below finds the entry under the lower-case name.
        val built = ConfigBuilder.forHops(
            listOf(hop1, hop2), RoutingMode.GLOBAL, null, local, PlatformOptions(),
            mapOf("node.example.com" to listOf("10.2.2.2")),
        )
        assertEquals("hop-2", built.proxyTag)
        val outs = built.json.arr("outbounds")
        assertFalse("detour" in byTag(outs, "hop-1"))
        // Each later hop detours through the one before it, and the last hop is both proxyTag and
        // the route's final outbound.
        assertEquals("hop-1", byTag(outs, "hop-2").str("detour"))
        assertEquals("dns-nodes", byTag(outs, "hop-2").str("domain_resolver"))

        val servers = built.json.getValue("dns").jsonObject.arr("servers")
        val hosts = byTag(servers, "dns-nodes").getValue("predefined").jsonObject
        assertEquals(JsonArray(listOf(kotlinx.serialization.json.JsonPrimitive("10.2.2.2"))), hosts.getValue("node.example.com"))
        val route = built.json.getValue("route").jsonObject
        assertEquals("hop-2", route.str("final"))
        assertEquals(listOf("hop-1", "hop-2"), route.arr("rules").filter { "auth_user" in it }.map { it.str("outbound") })
    }
}
