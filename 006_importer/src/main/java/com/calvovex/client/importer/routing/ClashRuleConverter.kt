package com.calvovex.client.importer.routing

import com.calvovex.client.importer.model.ClashRule
import com.calvovex.client.importer.model.ProxyGroup

/**
 * Converts Clash `rules:` / `proxy-groups:` into the shared [RouteRule] model.
 *
 * Only rules expressible in the shared model are converted. Rules that can't be converted
 * are counted per rule type in the returned [RuleConversion].
 */
object ClashRuleConverter {

    /**
     * Rule-set tags for the mainland-China site and IP sets. `GEOSITE,CN` and `GEOIP,CN`
     * collapse to one rule pointing at these tags.
     */
    const val GEOSITE_CN = "geosite-cn"
    const val GEOIP_CN = "geoip-cn"

    fun convert(
        rules: List<ClashRule>,
        groups: List<ProxyGroup>,
        onDesktop: Boolean = false,
    ): RuleConversion {
        // With duplicate group names, the last group wins.
        val groupByName = groups.associateBy { it.name }
        val out = mutableListOf<RouteRule>()
        // Insertion order keeps skip counts in the order rule types were first seen.
        val skipped = LinkedHashMap<String, Int>()
        var finalTarget = RuleTarget.PROXY

        fun skip(type: String) {
            skipped[type] = (skipped[type] ?: 0) + 1
        }

        for (rule in rules) {
            // Each rule gets a fresh visited set, so cycle detection covers only this one
            // resolution.
            val target = resolve(rule.policy, groupByName, HashSet())

            if (rule.type == "MATCH") {
                // MATCH is Clash's final fallback and ends the rule list. An unresolvable
                // policy falls back to PROXY.
                finalTarget = target ?: RuleTarget.PROXY
                // Rules after MATCH are dropped without being converted or counted as skipped.
                break
            }

            // A typed rule whose policy can't be resolved is skipped.
            if (target == null) {
                skip(rule.type)
                continue
            }

            val converted = when (rule.type) {
                "DOMAIN" -> RouteRule(target, domain = listOf(rule.payload))
                "DOMAIN-SUFFIX" -> RouteRule(target, domainSuffix = listOf(rule.payload.trimStart('.')))
                "DOMAIN-KEYWORD" -> RouteRule(target, domainKeyword = listOf(rule.payload))
                "DOMAIN-REGEX" -> RouteRule(target, domainRegex = listOf(rule.payload))
                "GEOSITE" -> when (rule.payload.lowercase()) {
                    // `private` is routed the way the private-IP rule is.
                    "private" -> RouteRule(target, ipIsPrivate = true)
                    // Both name the mainland-China set.
                    "cn", "geolocation-cn" -> RouteRule(target, ruleSet = listOf(GEOSITE_CN))
                    else -> null
                }
                "IP-CIDR", "IP-CIDR6" -> RouteRule(target, ipCidr = listOf(rule.payload))
                "SRC-IP-CIDR" -> RouteRule(target, sourceIpCidr = listOf(rule.payload))
                "DST-PORT" -> portRule(target, rule.payload)
                // Only tcp and udp are supported.
                "NETWORK" -> rule.payload.lowercase().let { net ->
                    if (net == "tcp" || net == "udp") {
                        RouteRule(target, network = net)
                    } else {
                        null
                    }
                }
                // Process rules are only converted on desktop; elsewhere they are skipped.
                "PROCESS-NAME" -> if (onDesktop) RouteRule(target, processName = listOf(rule.payload)) else null
                "GEOIP" -> when (rule.payload.uppercase()) {
                    "CN" -> RouteRule(target, ruleSet = listOf(GEOIP_CN))
                    // LAN and PRIVATE both mean the private IP ranges.
                    "LAN", "PRIVATE" -> RouteRule(target, ipIsPrivate = true)
                    else -> null
                }
                else -> null
            }

            if (converted == null) {
                // Unknown rule types and unsupported payloads are skipped rather than guessed.
                skip(rule.type)
                continue
            }

            // Only adjacent rules with the same target are merged, so the relative order of
            // different targets is kept.
            val last = out.lastOrNull()
            if (last != null && last.target == converted.target && last.mergeable && converted.mergeable) {
                out[out.lastIndex] = last.merge(converted)
            } else {
                out += converted
            }
        }

        return RuleConversion(
            rules = out,
            final = finalTarget,
            total = rules.size,
            skipped = skipped,
        )
    }

    /**
     * `DST-PORT` port sets and ranges. Ranges are written as `from:to`; any part that isn't a
     * number makes the whole rule unconvertible.
     */
    private fun portRule(target: RuleTarget, payload: String): RouteRule? {
        val ports = mutableListOf<Int>()
        val ranges = mutableListOf<String>()
        // Example: "80/443,1000-2000" gives ports [80, 443] and portRange ["1000:2000"]. An empty
        // payload yields one empty part, which fails to parse and skips the rule.
        for (part in payload.split('/', ',')) {
            val p = part.trim()
            if ('-' in p) {
                // A part such as "-80" has an empty left side, so the whole rule is rejected.
                val from = p.substringBefore('-').toIntOrNull() ?: return null
                val to = p.substringAfter('-').toIntOrNull() ?: return null
                ranges += "$from:$to"
            } else {
                ports += p.toIntOrNull() ?: return null
            }
        }
        return RouteRule(target, port = ports, portRange = ranges)
    }

    /** Resolve a policy to a terminal target, following group references. Null = unresolvable. */
    fun resolve(policy: String, groups: Map<String, ProxyGroup>, seen: MutableSet<String>): RuleTarget? {
        // Only the built-in keywords are case-insensitive. The group lookup below uses the policy
        // as written, so group names are case-sensitive.
        val upper = policy.uppercase()
        return when {
            upper == "DIRECT" -> RuleTarget.DIRECT
            // Policies mihomo treats as hard blocks.
            upper == "REJECT" || upper == "REJECT-TINYGIF" || upper == "REJECT-DROP" || upper == "REJECT-NO-DROP" ->
                RuleTarget.REJECT
            // PASS and COMPATIBLE have no equivalent target and are left unresolved.
            upper == "PASS" || upper == "COMPATIBLE" -> null
            else -> {
                val group = groups[policy]
                if (group == null) {
                    // Any name that isn't a keyword or a known group is taken to be a node.
                    RuleTarget.PROXY // a node name
                } else {
                    // A group cycle cannot resolve; treat it as PROXY.
                    if (!seen.add(policy)) return RuleTarget.PROXY
                    when (group.type) {
                        // The selector's first member is the subscription's pick.
                        "select" -> group.members.firstOrNull()
                            ?.let { resolve(it, groups, seen) ?: RuleTarget.PROXY }
                            ?: RuleTarget.PROXY
                        // Other group types pick at runtime.
                        else -> RuleTarget.PROXY
                    }
                }
            }
        }
    }
}
