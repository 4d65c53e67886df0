/*
 * Declares 100 string resources as lazy extension properties on Res.string and registers them in a
 * map keyed by name. Each property builds its StringResource the first time it is read and returns
 * that same object afterwards. Each resource has an id of the form string:<key>, the bare key, and
 * one ResourceItem with no qualifiers that points into one values file under the MD prefix by byte
 * offset and size. _collectCommonMainString1Resources reads every property, so one call creates
 * all 100 objects and maps each key to its resource. Sorted by offset, the byte spans here run
 * from 1020 to 9416 with no overlap, and each starts one byte after the previous one ends.
 */
package com.calvovex.client.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Shared path prefix for every ResourceItem below; each one appends
 * values/strings_config.commonMain.cvr to it. A change here moves all 100 entries at once, and it
 * has to match where that file is packaged for any of the offsets to point at real data.
 */
private const val MD: String = "composeResources/com.calvovex.client.resources/"

/**
 * `by lazy` with no mode argument uses synchronized initialization, so concurrent first reads
 * still produce a single StringResource. This entry covers offset 1020 plus size 171, which is
 * bytes 1020 to 1190. The next entry starts at 1192, leaving the one-byte gap that every span in
 * this file has.
 */
@ResourceContentHash(2014438569)
internal val Res.string.config_chain_fail_text_mine: StringResource by lazy { StringResource("string:config_chain_fail_text_mine", "config_chain_fail_text_mine", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 1020, 171))) }

/**
 * Covers bytes 1192 to 1325, since 1192 plus 134 is 1326 exclusive, with the usual one-byte gap
 * before config_chain_fail_title at 1327.
 */
@ResourceContentHash(-1223309096)
internal val Res.string.config_chain_fail_text_service: StringResource by lazy { StringResource("string:config_chain_fail_text_service", "config_chain_fail_text_service", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 1192, 134))) }

/**
 * The hash 1369854267 is also used on config_chain_test_failed. The collector below keys on the
 * name string, not on this value, so the shared number does not make the two entries collide in
 * the map.
 */
@ResourceContentHash(1369854267)
internal val Res.string.config_chain_fail_title: StringResource by lazy { StringResource("string:config_chain_fail_title", "config_chain_fail_title", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 1327, 67))) }

/**
 * Each constructor call gives the key twice, once as the id string:<key> and once bare. Edit both
 * together, and the matching map.put below as well, or the names fall out of step.
 */
@ResourceContentHash(-110802148)
internal val Res.string.config_chain_fail_whitelist_text: StringResource by lazy { StringResource("string:config_chain_fail_whitelist_text", "config_chain_fail_whitelist_text", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 1395, 232))) }

/**
 * The empty setOf() passed as qualifiers gives this item no locale or theme conditions, so it is
 * the only candidate for every environment. Its 93 bytes run from 1628 to 1720.
 */
@ResourceContentHash(1662285645)
internal val Res.string.config_chain_fail_whitelist_title: StringResource by lazy { StringResource("string:config_chain_fail_whitelist_title", "config_chain_fail_whitelist_title", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 1628, 93))) }

/**
 * Worked span: offset 1722 plus size 43 ends at 1765 exclusive, and config_chain_go_whitelist
 * begins at 1766.
 */
@ResourceContentHash(326801735)
internal val Res.string.config_chain_go_web: StringResource by lazy { StringResource("string:config_chain_go_web", "config_chain_go_web", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 1722, 43))) }

@ResourceContentHash(614362347)
internal val Res.string.config_chain_go_whitelist: StringResource by lazy { StringResource("string:config_chain_go_whitelist", "config_chain_go_whitelist", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 1766, 61))) }

/**
 * The initializer here runs at most once per process. Later reads of config_chain_hop_n return the
 * cached object rather than building a new one from the same offset, 1828, and size, 42.
 */
@ResourceContentHash(-1760283114)
internal val Res.string.config_chain_hop_n: StringResource by lazy { StringResource("string:config_chain_hop_n", "config_chain_hop_n", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 1828, 42))) }

/**
 * A 148-byte span starting at 1871. Creating the StringResource only records this location; the
 * text itself is read from the file later, when it is requested through the resource.
 */
@ResourceContentHash(-201635743)
internal val Res.string.config_chain_issue_duplicate: StringResource by lazy { StringResource("string:config_chain_issue_duplicate", "config_chain_issue_duplicate", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 1871, 148))) }

/**
 * Covers bytes 2020 to 2209 (size 190), just after config_chain_issue_duplicate ends at 2018.
 */
@ResourceContentHash(-477265468)
internal val Res.string.config_chain_issue_exit_no_udp: StringResource by lazy { StringResource("string:config_chain_issue_exit_no_udp", "config_chain_issue_exit_no_udp", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 2020, 190))) }

@ResourceContentHash(1699863006)
internal val Res.string.config_chain_issue_too_few: StringResource by lazy { StringResource("string:config_chain_issue_too_few", "config_chain_issue_too_few", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 2211, 86))) }

/**
 * config_chain_issue_too_many sits right after config_chain_issue_too_few: 2211 plus 86 gives
 * 2297, and this entry starts at 2298.
 */
@ResourceContentHash(2072831315)
internal val Res.string.config_chain_issue_too_many: StringResource by lazy { StringResource("string:config_chain_issue_too_many", "config_chain_issue_too_many", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 2298, 79))) }

/**
 * At 250 bytes this is one of the longer spans; it runs from 2378 through 2627.
 */
@ResourceContentHash(1646471798)
internal val Res.string.config_chain_issue_udp_blocked: StringResource by lazy { StringResource("string:config_chain_issue_udp_blocked", "config_chain_issue_udp_blocked", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 2378, 250))) }

@ResourceContentHash(-2030165189)
internal val Res.string.config_chain_menu_sub: StringResource by lazy { StringResource("string:config_chain_menu_sub", "config_chain_menu_sub", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 2629, 61))) }

/**
 * One of the shorter entries, 33 bytes from 2691. Because the size is fixed here, the offsets of
 * neighbouring entries do not depend on it at runtime.
 */
@ResourceContentHash(-1857518558)
internal val Res.string.config_chain_name: StringResource by lazy { StringResource("string:config_chain_name", "config_chain_name", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 2691, 33))) }

@ResourceContentHash(1448951411)
internal val Res.string.config_chain_new_title: StringResource by lazy { StringResource("string:config_chain_new_title", "config_chain_new_title", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 2725, 54))) }

/**
 * Spans 2780 to 2887. The next declaration, config_chain_calvovex_sub, starts at 2889, so
 * declaration order and file order agree at this point.
 */
@ResourceContentHash(-1695840350)
internal val Res.string.config_chain_no_hops: StringResource by lazy { StringResource("string:config_chain_no_hops", "config_chain_no_hops", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 2780, 108))) }

@ResourceContentHash(1276084025)
internal val Res.string.config_chain_calvovex_sub: StringResource by lazy { StringResource("string:config_chain_calvovex_sub", "config_chain_calvovex_sub", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 2889, 57))) }

@ResourceContentHash(-1042410993)
internal val Res.string.config_chain_ok_text: StringResource by lazy { StringResource("string:config_chain_ok_text", "config_chain_ok_text", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 2947, 76))) }

/**
 * 49 bytes from 3024, ending at 3072. The next byte range in the file belongs to
 * config_chain_order_sub at 3074, not to config_chain_order, which is declared next.
 */
@ResourceContentHash(1047149033)
internal val Res.string.config_chain_ok_title: StringResource by lazy { StringResource("string:config_chain_ok_title", "config_chain_ok_title", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 3024, 49))) }

/**
 * Declared before config_chain_order_sub but stored after it in the file. order_sub covers 3074 to
 * 3159, and this entry starts at 3161, so a resource is found by its offset, not by its place in
 * this list.
 */
@ResourceContentHash(500483850)
internal val Res.string.config_chain_order: StringResource by lazy { StringResource("string:config_chain_order", "config_chain_order", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 3161, 46))) }

/**
 * Its 86 bytes end at 3159, which puts it in front of config_chain_order in the file even though
 * the declaration comes later.
 */
@ResourceContentHash(-1547330789)
internal val Res.string.config_chain_order_sub: StringResource by lazy { StringResource("string:config_chain_order_sub", "config_chain_order_sub", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 3074, 86))) }

@ResourceContentHash(-1038908595)
internal val Res.string.config_chain_reason_whitelist: StringResource by lazy { StringResource("string:config_chain_reason_whitelist", "config_chain_reason_whitelist", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 3208, 73))) }

@ResourceContentHash(1754631954)
internal val Res.string.config_chain_remove: StringResource by lazy { StringResource("string:config_chain_remove", "config_chain_remove", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 3282, 47))) }

/**
 * A 190-byte span from 3330 to 3519, followed by config_chain_saved at 3521.
 */
@ResourceContentHash(-295584900)
internal val Res.string.config_chain_rules: StringResource by lazy { StringResource("string:config_chain_rules", "config_chain_rules", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 3330, 190))) }

@ResourceContentHash(1971746175)
internal val Res.string.config_chain_saved: StringResource by lazy { StringResource("string:config_chain_saved", "config_chain_saved", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 3521, 54))) }

/**
 * Stored after config_chain_steps: steps covers 3930 to 3975, and this entry begins at 3977 and
 * runs 53 bytes to 4029.
 */
@ResourceContentHash(-526580690)
internal val Res.string.config_chain_step: StringResource by lazy { StringResource("string:config_chain_step", "config_chain_step", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 3977, 53))) }

/**
 * Hash 1923594564 also appears on config_check_handshake_ok. In the file this entry follows
 * config_chain_step_ok_udp, which covers 3576 to 3643, and starts at 3645.
 */
@ResourceContentHash(1923594564)
internal val Res.string.config_chain_step_ok: StringResource by lazy { StringResource("string:config_chain_step_ok", "config_chain_step_ok", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 3645, 44))) }

/**
 * Offset 3576 comes before config_chain_step_ok's 3645, although this declaration comes second.
 * The key with the longer name sits earlier in the file.
 */
@ResourceContentHash(244556163)
internal val Res.string.config_chain_step_ok_udp: StringResource by lazy { StringResource("string:config_chain_step_ok_udp", "config_chain_step_ok_udp", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 3576, 68))) }

/**
 * Covers 3690 to 3795 (size 106).
 */
@ResourceContentHash(-119096558)
internal val Res.string.config_chain_step_rejected: StringResource by lazy { StringResource("string:config_chain_step_rejected", "config_chain_step_rejected", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 3690, 106))) }

@ResourceContentHash(-1895273111)
internal val Res.string.config_chain_step_timeout: StringResource by lazy { StringResource("string:config_chain_step_timeout", "config_chain_step_timeout", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 3797, 61))) }

/**
 * 70 bytes from 3859, ending at 3928. config_chain_steps follows at 3930.
 */
@ResourceContentHash(1879884059)
internal val Res.string.config_chain_step_wait: StringResource by lazy { StringResource("string:config_chain_step_wait", "config_chain_step_wait", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 3859, 70))) }

@ResourceContentHash(454486886)
internal val Res.string.config_chain_steps: StringResource by lazy { StringResource("string:config_chain_steps", "config_chain_steps", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 3930, 46))) }

/**
 * config_chain_sub is the last of its group in the file. sub_foreign, sub_ip and sub_mixed fill
 * 4031 to 4261, and this entry starts at 4263.
 */
@ResourceContentHash(-65821847)
internal val Res.string.config_chain_sub: StringResource by lazy { StringResource("string:config_chain_sub", "config_chain_sub", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 4263, 68))) }

/**
 * The first of the sub_ spans: 4031 plus 88 gives 4119 exclusive, where config_chain_sub_ip begins
 * at 4120.
 */
@ResourceContentHash(2136720933)
internal val Res.string.config_chain_sub_foreign: StringResource by lazy { StringResource("string:config_chain_sub_foreign", "config_chain_sub_foreign", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 4031, 88))) }

@ResourceContentHash(-1115481308)
internal val Res.string.config_chain_sub_ip: StringResource by lazy { StringResource("string:config_chain_sub_ip", "config_chain_sub_ip", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 4120, 59))) }

@ResourceContentHash(-1518208147)
internal val Res.string.config_chain_sub_mixed: StringResource by lazy { StringResource("string:config_chain_sub_mixed", "config_chain_sub_mixed", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 4180, 82))) }

/**
 * Shares hash 1369854267 with config_chain_fail_title, yet its own span is 4332 to 4399. Equal
 * hash values do not mean equal offsets here.
 */
@ResourceContentHash(1369854267)
internal val Res.string.config_chain_test_failed: StringResource by lazy { StringResource("string:config_chain_test_failed", "config_chain_test_failed", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 4332, 68))) }

@ResourceContentHash(-520067147)
internal val Res.string.config_chain_tested: StringResource by lazy { StringResource("string:config_chain_tested", "config_chain_tested", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 4401, 67))) }

/**
 * Covers 4469 to 4556 (88 bytes), just before config_chain_total at 4558.
 */
@ResourceContentHash(-214861827)
internal val Res.string.config_chain_testing_udp: StringResource by lazy { StringResource("string:config_chain_testing_udp", "config_chain_testing_udp", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 4469, 88))) }

@ResourceContentHash(2099212937)
internal val Res.string.config_chain_total: StringResource by lazy { StringResource("string:config_chain_total", "config_chain_total", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 4558, 38))) }

/**
 * 108 bytes from 4597, ending at 4704.
 */
@ResourceContentHash(1977591485)
internal val Res.string.config_chain_udp_unreachable: StringResource by lazy { StringResource("string:config_chain_udp_unreachable", "config_chain_udp_unreachable", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 4597, 108))) }

@ResourceContentHash(-1649331917)
internal val Res.string.config_chain_whitelist_marked: StringResource by lazy { StringResource("string:config_chain_whitelist_marked", "config_chain_whitelist_marked", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 4706, 93))) }

/**
 * Stored after config_chain_whitelist_text_noip (4800 to 5075). This entry starts at 5077 and
 * covers 231 bytes, to 5307.
 */
@ResourceContentHash(-1069392243)
internal val Res.string.config_chain_whitelist_text: StringResource by lazy { StringResource("string:config_chain_whitelist_text", "config_chain_whitelist_text", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 5077, 231))) }

/**
 * The largest span in this file at 276 bytes, 4800 to 5075. Declared after
 * config_chain_whitelist_text but placed before it in the file.
 */
@ResourceContentHash(540799501)
internal val Res.string.config_chain_whitelist_text_noip: StringResource by lazy { StringResource("string:config_chain_whitelist_text_noip", "config_chain_whitelist_text_noip", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 4800, 276))) }

@ResourceContentHash(377832064)
internal val Res.string.config_chain_whitelist_title: StringResource by lazy { StringResource("string:config_chain_whitelist_title", "config_chain_whitelist_title", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 5309, 72))) }

/**
 * A 158-byte span, 5382 to 5539. It is the last entry with the config_chain prefix before the
 * config_check keys start at 5541.
 */
@ResourceContentHash(-1226356895)
internal val Res.string.config_chains_none: StringResource by lazy { StringResource("string:config_chains_none", "config_chains_none", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 5382, 158))) }

@ResourceContentHash(220724765)
internal val Res.string.config_check_again: StringResource by lazy { StringResource("string:config_check_again", "config_check_again", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 5541, 42))) }

@ResourceContentHash(-1912215382)
internal val Res.string.config_check_attach: StringResource by lazy { StringResource("string:config_check_attach", "config_check_attach", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 5584, 43))) }

/**
 * Covers 5628 to 5806 (size 179), followed by config_check_exit_ok_noloc at 5808.
 */
@ResourceContentHash(-2047796867)
internal val Res.string.config_check_banner: StringResource by lazy { StringResource("string:config_check_banner", "config_check_banner", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 5628, 179))) }

/**
 * config_check_exit lies after all four exit_ variants: those fill 5808 to 6105, and this entry
 * starts at 6107.
 */
@ResourceContentHash(-1996871602)
internal val Res.string.config_check_exit: StringResource by lazy { StringResource("string:config_check_exit", "config_check_exit", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 6107, 45))) }

/**
 * Starts at 5887, one byte after config_check_exit_ok_noloc ends at 5885. That is the reverse of
 * the declaration order.
 */
@ResourceContentHash(-1973177581)
internal val Res.string.config_check_exit_ok: StringResource by lazy { StringResource("string:config_check_exit_ok", "config_check_exit_ok", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 5887, 80))) }

/**
 * The first of the exit_ group in the file, 78 bytes from 5808.
 */
@ResourceContentHash(-728212008)
internal val Res.string.config_check_exit_ok_noloc: StringResource by lazy { StringResource("string:config_check_exit_ok_noloc", "config_check_exit_ok_noloc", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 5808, 78))) }

@ResourceContentHash(1302258179)
internal val Res.string.config_check_exit_wait_hs: StringResource by lazy { StringResource("string:config_check_exit_wait_hs", "config_check_exit_wait_hs", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 5968, 65))) }

@ResourceContentHash(755285111)
internal val Res.string.config_check_exit_wait_reach: StringResource by lazy { StringResource("string:config_check_exit_wait_reach", "config_check_exit_wait_reach", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 6034, 72))) }

@ResourceContentHash(-1475536199)
internal val Res.string.config_check_fix: StringResource by lazy { StringResource("string:config_check_fix", "config_check_fix", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 6153, 40))) }

/**
 * Stored after both of its suffixed keys. handshake_fail and handshake_ok cover 6194 to 6298, and
 * this entry begins at 6300.
 */
@ResourceContentHash(-1062883248)
internal val Res.string.config_check_handshake: StringResource by lazy { StringResource("string:config_check_handshake", "config_check_handshake", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 6300, 38))) }

@ResourceContentHash(114238558)
internal val Res.string.config_check_handshake_fail: StringResource by lazy { StringResource("string:config_check_handshake_fail", "config_check_handshake_fail", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 6194, 55))) }

/**
 * Hash 1923594564 matches config_chain_step_ok. Its span, 6250 to 6298, is unrelated to that
 * entry's.
 */
@ResourceContentHash(1923594564)
internal val Res.string.config_check_handshake_ok: StringResource by lazy { StringResource("string:config_check_handshake_ok", "config_check_handshake_ok", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 6250, 49))) }

/**
 * 136 bytes from 6339, ending at 6474.
 */
@ResourceContentHash(1463989004)
internal val Res.string.config_check_hs_cred: StringResource by lazy { StringResource("string:config_check_hs_cred", "config_check_hs_cred", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 6339, 136))) }

@ResourceContentHash(-1677397524)
internal val Res.string.config_check_hs_ok_noudp: StringResource by lazy { StringResource("string:config_check_hs_ok_noudp", "config_check_hs_ok_noudp", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 6476, 60))) }

@ResourceContentHash(1957860528)
internal val Res.string.config_check_hs_ok_udp: StringResource by lazy { StringResource("string:config_check_hs_ok_udp", "config_check_hs_ok_udp", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 6537, 54))) }

/**
 * Covers 6592 to 6754 (size 163), followed by config_check_hs_tls at 6756.
 */
@ResourceContentHash(141339267)
internal val Res.string.config_check_hs_reality: StringResource by lazy { StringResource("string:config_check_hs_reality", "config_check_hs_reality", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 6592, 163))) }

/**
 * 6756 plus 151 gives 6907 exclusive, and config_check_ipv6_off begins at 6908.
 */
@ResourceContentHash(-1388116280)
internal val Res.string.config_check_hs_tls: StringResource by lazy { StringResource("string:config_check_hs_tls", "config_check_hs_tls", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 6756, 151))) }

@ResourceContentHash(-2099080931)
internal val Res.string.config_check_ipv6_off: StringResource by lazy { StringResource("string:config_check_ipv6_off", "config_check_ipv6_off", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 6908, 65))) }

@ResourceContentHash(-419750200)
internal val Res.string.config_check_mask_title: StringResource by lazy { StringResource("string:config_check_mask_title", "config_check_mask_title", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 6974, 71))) }

@ResourceContentHash(-480222670)
internal val Res.string.config_check_network: StringResource by lazy { StringResource("string:config_check_network", "config_check_network", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 7046, 44))) }

/**
 * Placed after config_check_reach_fail and config_check_reach_ok, which together cover 7091 to
 * 7295. This entry starts at 7297.
 */
@ResourceContentHash(-1999229552)
internal val Res.string.config_check_reach: StringResource by lazy { StringResource("string:config_check_reach", "config_check_reach", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 7297, 42))) }

/**
 * A 151-byte span from 7091. It is the first of the reach group in the file, though it is declared
 * second.
 */
@ResourceContentHash(-1323901668)
internal val Res.string.config_check_reach_fail: StringResource by lazy { StringResource("string:config_check_reach_fail", "config_check_reach_fail", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 7091, 151))) }

@ResourceContentHash(-530551235)
internal val Res.string.config_check_reach_ok: StringResource by lazy { StringResource("string:config_check_reach_ok", "config_check_reach_ok", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 7243, 53))) }

@ResourceContentHash(-1418363095)
internal val Res.string.config_check_result: StringResource by lazy { StringResource("string:config_check_result", "config_check_result", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 7340, 35))) }

/**
 * Covers 7376 to 7423. The next span in the file is config_check_ticket_title_chain at 7425, not
 * config_check_ticket_title.
 */
@ResourceContentHash(2872340)
internal val Res.string.config_check_running: StringResource by lazy { StringResource("string:config_check_running", "config_check_running", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 7376, 48))) }

/**
 * Starts at 7493, after config_check_ticket_title_chain covers 7425 to 7491.
 */
@ResourceContentHash(-320557159)
internal val Res.string.config_check_ticket_title: StringResource by lazy { StringResource("string:config_check_ticket_title", "config_check_ticket_title", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 7493, 65))) }

@ResourceContentHash(-361871975)
internal val Res.string.config_check_ticket_title_chain: StringResource by lazy { StringResource("string:config_check_ticket_title_chain", "config_check_ticket_title_chain", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 7425, 67))) }

@ResourceContentHash(-1690284729)
internal val Res.string.config_check_time: StringResource by lazy { StringResource("string:config_check_time", "config_check_time", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 7559, 57))) }

/**
 * 34 bytes from 7617, ending at 7650, just before the config_clip entries begin at 7652.
 */
@ResourceContentHash(1706758432)
internal val Res.string.config_check_title: StringResource by lazy { StringResource("string:config_check_title", "config_check_title", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 7617, 34))) }

@ResourceContentHash(-1080122263)
internal val Res.string.config_clip_add_sub: StringResource by lazy { StringResource("string:config_clip_add_sub", "config_clip_add_sub", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 7652, 35))) }

/**
 * Stored after config_clip_found_sub, which covers 7688 to 7760. This entry takes 85 bytes from
 * 7762.
 */
@ResourceContentHash(-831521377)
internal val Res.string.config_clip_found: StringResource by lazy { StringResource("string:config_clip_found", "config_clip_found", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 7762, 85))) }

@ResourceContentHash(911963384)
internal val Res.string.config_clip_found_sub: StringResource by lazy { StringResource("string:config_clip_found_sub", "config_clip_found_sub", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 7688, 73))) }

/**
 * 7848 plus 86 gives 7934 exclusive, and config_collapse follows at 7935.
 */
@ResourceContentHash(-1881847064)
internal val Res.string.config_clipboard_empty: StringResource by lazy { StringResource("string:config_clipboard_empty", "config_clipboard_empty", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 7848, 86))) }

@ResourceContentHash(919911788)
internal val Res.string.config_collapse: StringResource by lazy { StringResource("string:config_collapse", "config_collapse", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 7935, 31))) }

/**
 * A 30-byte span, 7967 to 7996.
 */
@ResourceContentHash(-320702912)
internal val Res.string.config_connect: StringResource by lazy { StringResource("string:config_connect", "config_connect", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 7967, 30))) }

@ResourceContentHash(730290325)
internal val Res.string.config_copied: StringResource by lazy { StringResource("string:config_copied", "config_copied", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 7998, 33))) }

/**
 * config_delete comes after every delete_ and deleted entry in the file, at 8678. Its 29 bytes tie
 * with config_f_alpn for the smallest span here.
 */
@ResourceContentHash(-1634001564)
internal val Res.string.config_delete: StringResource by lazy { StringResource("string:config_delete", "config_delete", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 8678, 29))) }

/**
 * The first of the delete group in the file: 88 bytes from 8032, ending at 8119.
 */
@ResourceContentHash(-3603619)
internal val Res.string.config_delete_chain_text: StringResource by lazy { StringResource("string:config_delete_chain_text", "config_delete_chain_text", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 8032, 88))) }

@ResourceContentHash(635856797)
internal val Res.string.config_delete_chain_title: StringResource by lazy { StringResource("string:config_delete_chain_title", "config_delete_chain_title", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 8121, 77))) }

/**
 * Covers 8199 to 8302 (size 104).
 */
@ResourceContentHash(-1512302319)
internal val Res.string.config_delete_chains_too: StringResource by lazy { StringResource("string:config_delete_chains_too", "config_delete_chains_too", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 8199, 104))) }

@ResourceContentHash(-512375713)
internal val Res.string.config_delete_in_use: StringResource by lazy { StringResource("string:config_delete_in_use", "config_delete_in_use", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 8304, 84))) }

@ResourceContentHash(889097983)
internal val Res.string.config_delete_node_text_mine: StringResource by lazy { StringResource("string:config_delete_node_text_mine", "config_delete_node_text_mine", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 8389, 84))) }

@ResourceContentHash(27468399)
internal val Res.string.config_delete_node_text_sub: StringResource by lazy { StringResource("string:config_delete_node_text_sub", "config_delete_node_text_sub", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 8474, 91))) }

@ResourceContentHash(-2147335447)
internal val Res.string.config_delete_node_title: StringResource by lazy { StringResource("string:config_delete_node_title", "config_delete_node_title", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 8566, 60))) }

/**
 * 50 bytes from 8627 to 8676. config_delete then starts at 8678.
 */
@ResourceContentHash(901985312)
internal val Res.string.config_deleted: StringResource by lazy { StringResource("string:config_deleted", "config_deleted", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 8627, 50))) }

@ResourceContentHash(-2131790731)
internal val Res.string.config_dismiss: StringResource by lazy { StringResource("string:config_dismiss", "config_dismiss", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 8708, 30))) }

@ResourceContentHash(-1853884332)
internal val Res.string.config_edit_address: StringResource by lazy { StringResource("string:config_edit_address", "config_edit_address", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 8739, 39))) }

/**
 * A 128-byte span, 8779 to 8906.
 */
@ResourceContentHash(-320731941)
internal val Res.string.config_empty_formats: StringResource by lazy { StringResource("string:config_empty_formats", "config_empty_formats", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 8779, 128))) }

/**
 * Stored after config_empty_text_has_services, which covers 8908 to 9093. This entry starts at
 * 9095 and runs 169 bytes.
 */
@ResourceContentHash(-146088100)
internal val Res.string.config_empty_text: StringResource by lazy { StringResource("string:config_empty_text", "config_empty_text", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 9095, 169))) }

@ResourceContentHash(-436569647)
internal val Res.string.config_empty_text_has_services: StringResource by lazy { StringResource("string:config_empty_text_has_services", "config_empty_text_has_services", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 8908, 186))) }

/**
 * Starts at 9341, after config_empty_title_has_services covers 9265 to 9339.
 */
@ResourceContentHash(-1137393852)
internal val Res.string.config_empty_title: StringResource by lazy { StringResource("string:config_empty_title", "config_empty_title", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 9341, 46))) }

@ResourceContentHash(-1311265098)
internal val Res.string.config_empty_title_has_services: StringResource by lazy { StringResource("string:config_empty_title_has_services", "config_empty_title_has_services", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 9265, 75))) }

/**
 * The highest span in this file: 9388 plus 29 ends at 9417 exclusive, so the byte ranges declared
 * here cover 1020 through 9416 in total.
 */
@ResourceContentHash(1075024624)
internal val Res.string.config_f_alpn: StringResource by lazy { StringResource("string:config_f_alpn", "config_f_alpn", setOf(ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 9388, 29))) }

// Registers every string resource of this chunk under its key.
@OptIn(InternalResourceApi::class)
internal fun _collectCommonMainString1Resources(map: MutableMap<String, StringResource>) {
  // Reading the property runs its lazy initializer if nothing has read it yet. Because of that,
  // calling this function forces all 100 resources to be created, even those never displayed.
  map.put("config_chain_fail_text_mine", Res.string.config_chain_fail_text_mine)
  // put returns any value already stored under the key. That value is discarded, so an existing
  // mapping for this name is silently replaced.
  map.put("config_chain_fail_text_service", Res.string.config_chain_fail_text_service)
  // The map key has to equal the key argument inside the matching StringResource. If they differ,
  // a lookup by name returns text stored under another key.
  map.put("config_chain_fail_title", Res.string.config_chain_fail_title)
  map.put("config_chain_fail_whitelist_text", Res.string.config_chain_fail_whitelist_text)
  map.put("config_chain_fail_whitelist_title", Res.string.config_chain_fail_whitelist_title)
  map.put("config_chain_go_web", Res.string.config_chain_go_web)
  map.put("config_chain_go_whitelist", Res.string.config_chain_go_whitelist)
  map.put("config_chain_hop_n", Res.string.config_chain_hop_n)
  map.put("config_chain_issue_duplicate", Res.string.config_chain_issue_duplicate)
  map.put("config_chain_issue_exit_no_udp", Res.string.config_chain_issue_exit_no_udp)
  map.put("config_chain_issue_too_few", Res.string.config_chain_issue_too_few)
  map.put("config_chain_issue_too_many", Res.string.config_chain_issue_too_many)
  map.put("config_chain_issue_udp_blocked", Res.string.config_chain_issue_udp_blocked)
  map.put("config_chain_menu_sub", Res.string.config_chain_menu_sub)
  map.put("config_chain_name", Res.string.config_chain_name)
  map.put("config_chain_new_title", Res.string.config_chain_new_title)
  map.put("config_chain_no_hops", Res.string.config_chain_no_hops)
  // This line sits out of alphabetical order, as does its declaration. It has no effect on the
  // result, because each put stands alone.
  map.put("config_chain_calvovex_sub", Res.string.config_chain_calvovex_sub)
  map.put("config_chain_ok_text", Res.string.config_chain_ok_text)
  map.put("config_chain_ok_title", Res.string.config_chain_ok_title)
  map.put("config_chain_order", Res.string.config_chain_order)
  map.put("config_chain_order_sub", Res.string.config_chain_order_sub)
  map.put("config_chain_reason_whitelist", Res.string.config_chain_reason_whitelist)
  map.put("config_chain_remove", Res.string.config_chain_remove)
  // The order of these calls only shows if the caller's map keeps insertion order. The resources
  // themselves do not depend on it.
  map.put("config_chain_rules", Res.string.config_chain_rules)
  map.put("config_chain_saved", Res.string.config_chain_saved)
  map.put("config_chain_step", Res.string.config_chain_step)
  map.put("config_chain_step_ok", Res.string.config_chain_step_ok)
  map.put("config_chain_step_ok_udp", Res.string.config_chain_step_ok_udp)
  map.put("config_chain_step_rejected", Res.string.config_chain_step_rejected)
  map.put("config_chain_step_timeout", Res.string.config_chain_step_timeout)
  map.put("config_chain_step_wait", Res.string.config_chain_step_wait)
  map.put("config_chain_steps", Res.string.config_chain_steps)
  map.put("config_chain_sub", Res.string.config_chain_sub)
  map.put("config_chain_sub_foreign", Res.string.config_chain_sub_foreign)
  map.put("config_chain_sub_ip", Res.string.config_chain_sub_ip)
  map.put("config_chain_sub_mixed", Res.string.config_chain_sub_mixed)
  // This key and config_chain_fail_title carry the same content hash, but they are different map
  // keys, so both entries are kept.
  map.put("config_chain_test_failed", Res.string.config_chain_test_failed)
  map.put("config_chain_tested", Res.string.config_chain_tested)
  map.put("config_chain_testing_udp", Res.string.config_chain_testing_udp)
  map.put("config_chain_total", Res.string.config_chain_total)
  map.put("config_chain_udp_unreachable", Res.string.config_chain_udp_unreachable)
  map.put("config_chain_whitelist_marked", Res.string.config_chain_whitelist_marked)
  map.put("config_chain_whitelist_text", Res.string.config_chain_whitelist_text)
  map.put("config_chain_whitelist_text_noip", Res.string.config_chain_whitelist_text_noip)
  map.put("config_chain_whitelist_title", Res.string.config_chain_whitelist_title)
  map.put("config_chains_none", Res.string.config_chains_none)
  map.put("config_check_again", Res.string.config_check_again)
  map.put("config_check_attach", Res.string.config_check_attach)
  map.put("config_check_banner", Res.string.config_check_banner)
  map.put("config_check_exit", Res.string.config_check_exit)
  map.put("config_check_exit_ok", Res.string.config_check_exit_ok)
  map.put("config_check_exit_ok_noloc", Res.string.config_check_exit_ok_noloc)
  map.put("config_check_exit_wait_hs", Res.string.config_check_exit_wait_hs)
  map.put("config_check_exit_wait_reach", Res.string.config_check_exit_wait_reach)
  map.put("config_check_fix", Res.string.config_check_fix)
  map.put("config_check_handshake", Res.string.config_check_handshake)
  map.put("config_check_handshake_fail", Res.string.config_check_handshake_fail)
  // A separate map entry from config_chain_step_ok, although both carry hash 1923594564.
  map.put("config_check_handshake_ok", Res.string.config_check_handshake_ok)
  map.put("config_check_hs_cred", Res.string.config_check_hs_cred)
  map.put("config_check_hs_ok_noudp", Res.string.config_check_hs_ok_noudp)
  map.put("config_check_hs_ok_udp", Res.string.config_check_hs_ok_udp)
  map.put("config_check_hs_reality", Res.string.config_check_hs_reality)
  map.put("config_check_hs_tls", Res.string.config_check_hs_tls)
  map.put("config_check_ipv6_off", Res.string.config_check_ipv6_off)
  map.put("config_check_mask_title", Res.string.config_check_mask_title)
  map.put("config_check_network", Res.string.config_check_network)
  map.put("config_check_reach", Res.string.config_check_reach)
  map.put("config_check_reach_fail", Res.string.config_check_reach_fail)
  map.put("config_check_reach_ok", Res.string.config_check_reach_ok)
  map.put("config_check_result", Res.string.config_check_result)
  map.put("config_check_running", Res.string.config_check_running)
  map.put("config_check_ticket_title", Res.string.config_check_ticket_title)
  // Registered after config_check_ticket_title even though its bytes come first in the file. Map
  // order follows these calls, not file offsets.
  map.put("config_check_ticket_title_chain", Res.string.config_check_ticket_title_chain)
  map.put("config_check_time", Res.string.config_check_time)
  map.put("config_check_title", Res.string.config_check_title)
  map.put("config_clip_add_sub", Res.string.config_clip_add_sub)
  map.put("config_clip_found", Res.string.config_clip_found)
  map.put("config_clip_found_sub", Res.string.config_clip_found_sub)
  map.put("config_clipboard_empty", Res.string.config_clipboard_empty)
  map.put("config_collapse", Res.string.config_collapse)
  map.put("config_connect", Res.string.config_connect)
  map.put("config_copied", Res.string.config_copied)
  // All 100 keys passed in this function are distinct, so an empty input map ends up with exactly
  // 100 entries.
  map.put("config_delete", Res.string.config_delete)
  map.put("config_delete_chain_text", Res.string.config_delete_chain_text)
  map.put("config_delete_chain_title", Res.string.config_delete_chain_title)
  map.put("config_delete_chains_too", Res.string.config_delete_chains_too)
  map.put("config_delete_in_use", Res.string.config_delete_in_use)
  map.put("config_delete_node_text_mine", Res.string.config_delete_node_text_mine)
  map.put("config_delete_node_text_sub", Res.string.config_delete_node_text_sub)
  map.put("config_delete_node_title", Res.string.config_delete_node_title)
  // The map parameter has a non-null type and the function only adds or replaces entries, never
  // removing any.
  map.put("config_deleted", Res.string.config_deleted)
  map.put("config_dismiss", Res.string.config_dismiss)
  map.put("config_edit_address", Res.string.config_edit_address)
  map.put("config_empty_formats", Res.string.config_empty_formats)
  map.put("config_empty_text", Res.string.config_empty_text)
  map.put("config_empty_text_has_services", Res.string.config_empty_text_has_services)
  map.put("config_empty_title", Res.string.config_empty_title)
  map.put("config_empty_title_has_services", Res.string.config_empty_title_has_services)
  // The last registration. It forces creation of config_f_alpn, whose 29-byte span ends the range
  // used by this file.
  map.put("config_f_alpn", Res.string.config_f_alpn)
}
