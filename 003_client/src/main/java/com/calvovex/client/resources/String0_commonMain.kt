/*
 * Declares lazily built string resource handles as extension properties on Res.string, each
 * pointing at one byte range inside a packed strings file under the composeResources directory,
 * and registers every one of them by key in a caller-supplied map. Each handle pairs an id of the
 * form "string:" plus key with a single ResourceItem that carries an empty qualifier set, a file
 * path, a byte offset and a byte size. The path is built from the private MD prefix, so every item
 * here lives under the same resource directory. Reading a property builds its StringResource once
 * and reuses it afterwards. _collectCommonMainString0Resources touches every property and stores
 * it under its key, so a key lookup in that map only works for properties that function lists.
 */
@file:OptIn(InternalResourceApi::class)

package com.calvovex.client.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Common path prefix for every ResourceItem below. Each item appends "values/" and a file name to
 * it, for example MD + "values/strings.commonMain.cvr". Because it is private and const, changing
 * it moves every entry at once, and no code outside this file can reach it.
 */
private const val MD = "composeResources/com.calvovex.client.resources/"

@delegate:ResourceContentHash(942229981)
internal val Res.string.api_language: StringResource by lazy {
      // The lambda runs only on the first read of Res.string.api_language, then the same
      // StringResource is returned on every later read. The arguments are the id
      // "string:api_language", the key "api_language" and a set holding one ResourceItem. The item
      // has no qualifiers and spans 28 bytes starting at byte offset 10 of strings.commonMain.cvr,
      // so it covers bytes 10 through 37.
      StringResource("string:api_language", "api_language", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10, 28),
      ))
    }

@delegate:ResourceContentHash(1300377087)
internal val Res.string.api_network_down: StringResource by lazy {
      // Entries in one file sit one byte apart. api_language ends at 10 + 28 = 38, and this entry
      // starts one byte later at 39. It runs for 64 bytes, ending at 103.
      StringResource("string:api_network_down", "api_network_down", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 39, 64),
      ))
    }

@delegate:ResourceContentHash(280823235)
internal val Res.string.api_server_error: StringResource by lazy {
      // Following the same spacing, 39 + 64 + 1 = 104 gives this offset. With 76 bytes the range
      // ends at 180, and api_site_down picks up at 181.
      StringResource("string:api_server_error", "api_server_error", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 104, 76),
      ))
    }

@delegate:ResourceContentHash(879937880)
internal val Res.string.api_site_down: StringResource by lazy {
      // 104 + 76 + 1 = 181. Any change to one entry's size would shift every later offset in
      // strings.commonMain.cvr, so these numbers must stay in step with the file's contents.
      StringResource("string:api_site_down", "api_site_down", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 181, 77),
      ))
    }

@delegate:ResourceContentHash(-1212504084)
internal val Res.string.app_name: StringResource by lazy {
      // 181 + 77 + 1 = 259, the next slot after api_site_down. This range ends at 287, and
      // common_back, declared much further down, continues the same file at 288.
      StringResource("string:app_name", "app_name", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 259, 28),
      ))
    }

@delegate:ResourceContentHash(-1020079089)
internal val Res.string.appearance_dark: StringResource by lazy {
      // A different file, strings_me.commonMain.cvr, restarts its numbering. Its first entry also
      // begins at offset 10, as the first entry of every file referenced here does.
      StringResource("string:appearance_dark", "appearance_dark", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 10, 31),
      ))
    }

@delegate:ResourceContentHash(-1467063253)
internal val Res.string.appearance_light: StringResource by lazy {
      // Offset 42 follows appearance_dark: 10 + 31 + 1 = 42. Offsets are per file, so equal
      // numbers in different files are unrelated.
      StringResource("string:appearance_light", "appearance_light", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 42, 32),
      ))
    }

@delegate:ResourceContentHash(-246500361)
internal val Res.string.appearance_system: StringResource by lazy {
      // 42 + 32 + 1 = 75. At 41 bytes this entry ends at 115, and it is the last range this file
      // uses from strings_me.commonMain.cvr.
      StringResource("string:appearance_system", "appearance_system", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 75, 41),
      ))
    }

@delegate:ResourceContentHash(-1445839745)
internal val Res.string.change_default: StringResource by lazy {
      // change_default is the only entry taken from strings_services.commonMain.cvr, occupying
      // bytes 10 to 51.
      StringResource("string:change_default", "change_default", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 10, 42),
      ))
    }

@delegate:ResourceContentHash(220724765)
internal val Res.string.check_again: StringResource by lazy {
      // First entry read from strings_check.commonMain.cvr, bytes 10 to 44. Most properties in
      // this file point into strings_check, and their offsets form one chain across that file.
      StringResource("string:check_again", "check_again", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 10, 35),
      ))
    }

@delegate:ResourceContentHash(1665413868)
internal val Res.string.check_busy_connected: StringResource by lazy {
      // 10 + 35 + 1 = 46. With 120 bytes this range ends at 165, and the next slot, 167, belongs
      // to check_dns_bad rather than to check_dns.
      StringResource("string:check_busy_connected", "check_busy_connected", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 46, 120),
      ))
    }

@delegate:ResourceContentHash(1783105856)
internal val Res.string.check_dns: StringResource by lazy {
      // The byte order in the file is not the declaration order. check_dns starts at 254, which is
      // check_dns_ok's 225 + 28 + 1, so it comes after both check_dns_bad and check_dns_ok in
      // strings_check.commonMain.cvr even though it is declared before them.
      StringResource("string:check_dns", "check_dns", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 254, 33),
      ))
    }

@delegate:ResourceContentHash(1002525495)
internal val Res.string.check_dns_bad: StringResource by lazy {
      // 46 + 120 + 1 = 167. This entry ends at 223, and check_dns_ok then starts at 225.
      StringResource("string:check_dns_bad", "check_dns_bad", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 167, 57),
      ))
    }

@delegate:ResourceContentHash(914362572)
internal val Res.string.check_dns_ok: StringResource by lazy {
      // 167 + 57 + 1 = 225. This entry ends at 252, and check_dns follows at 254.
      StringResource("string:check_dns_ok", "check_dns_ok", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 225, 28),
      ))
    }

@delegate:ResourceContentHash(2041104612)
internal val Res.string.check_down_blocked_title: StringResource by lazy {
      // Continues after check_dns: 254 + 33 + 1 = 288. This range runs to 379.
      StringResource("string:check_down_blocked_title", "check_down_blocked_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 288, 92),
      ))
    }

@delegate:ResourceContentHash(-242499957)
internal val Res.string.check_down_text: StringResource by lazy {
      // 288 + 92 + 1 = 381. At 151 bytes this is one of the longer ranges in the file, ending at
      // 531.
      StringResource("string:check_down_text", "check_down_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 381, 151),
      ))
    }

@delegate:ResourceContentHash(1516970388)
internal val Res.string.check_down_title: StringResource by lazy {
      // 381 + 151 + 1 = 533. The range runs to 600, and check_exit_bad_text picks up at 602.
      StringResource("string:check_down_title", "check_down_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 533, 68),
      ))
    }

@delegate:ResourceContentHash(934522521)
internal val Res.string.check_exit: StringResource by lazy {
      // check_exit sits after the other check_exit_ entries in the file. check_exit_mismatch
      // starts at 860 with 59 bytes, so 860 + 59 + 1 = 920.
      StringResource("string:check_exit", "check_exit", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 920, 30),
      ))
    }

@delegate:ResourceContentHash(1023216402)
internal val Res.string.check_exit_bad_text: StringResource by lazy {
      // 533 + 68 + 1 = 602, directly after check_down_title. The 135 bytes end at 736.
      StringResource("string:check_exit_bad_text", "check_exit_bad_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 602, 135),
      ))
    }

@delegate:ResourceContentHash(1415849839)
internal val Res.string.check_exit_bad_title: StringResource by lazy {
      // 602 + 135 + 1 = 738. This entry ends at 813.
      StringResource("string:check_exit_bad_title", "check_exit_bad_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 738, 76),
      ))
    }

@delegate:ResourceContentHash(82718507)
internal val Res.string.check_exit_match: StringResource by lazy {
      // 738 + 76 + 1 = 815. This entry ends at 858.
      StringResource("string:check_exit_match", "check_exit_match", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 815, 44),
      ))
    }

@delegate:ResourceContentHash(382384078)
internal val Res.string.check_exit_mismatch: StringResource by lazy {
      // 815 + 44 + 1 = 860. Its end at 918 leaves check_exit to start at 920.
      StringResource("string:check_exit_mismatch", "check_exit_mismatch", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 860, 59),
      ))
    }

@delegate:ResourceContentHash(-602027179)
internal val Res.string.check_failed: StringResource by lazy {
      // 920 + 30 + 1 = 951. This range ends at 982.
      StringResource("string:check_failed", "check_failed", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 951, 32),
      ))
    }

@delegate:ResourceContentHash(-320702912)
internal val Res.string.check_group_conn: StringResource by lazy {
      // 951 + 32 + 1 = 984. This range ends at 1015.
      StringResource("string:check_group_conn", "check_group_conn", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 984, 32),
      ))
    }

@delegate:ResourceContentHash(-1679767841)
internal val Res.string.check_group_local: StringResource by lazy {
      // 984 + 32 + 1 = 1017. The next slot, 1059, belongs to check_group_matrix_tunnel, not to
      // check_group_matrix.
      StringResource("string:check_group_local", "check_group_local", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 1017, 41),
      ))
    }

@delegate:ResourceContentHash(796782212)
internal val Res.string.check_group_matrix: StringResource by lazy {
      // check_group_matrix follows its _tunnel variant in the byte layout: 1059 + 97 + 1 = 1157.
      StringResource("string:check_group_matrix", "check_group_matrix", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 1157, 50),
      ))
    }

@delegate:ResourceContentHash(809904306)
internal val Res.string.check_group_matrix_tunnel: StringResource by lazy {
      // 1017 + 41 + 1 = 1059. This range ends at 1155.
      StringResource("string:check_group_matrix_tunnel", "check_group_matrix_tunnel", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 1059, 97),
      ))
    }

@delegate:ResourceContentHash(1294813657)
internal val Res.string.check_group_server: StringResource by lazy {
      // 1157 + 50 + 1 = 1208. The 58 bytes end at 1265.
      StringResource("string:check_group_server", "check_group_server", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 1208, 58),
      ))
    }

@delegate:ResourceContentHash(-2072121742)
internal val Res.string.check_handshake: StringResource by lazy {
      // check_handshake comes after check_handshake_line in the file: 1267 + 60 + 1 = 1328.
      StringResource("string:check_handshake", "check_handshake", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 1328, 39),
      ))
    }

@delegate:ResourceContentHash(-1939632241)
internal val Res.string.check_handshake_line: StringResource by lazy {
      // 1208 + 58 + 1 = 1267, so this range directly follows check_group_server.
      StringResource("string:check_handshake_line", "check_handshake_line", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 1267, 60),
      ))
    }

@delegate:ResourceContentHash(-421600372)
internal val Res.string.check_ipv6: StringResource by lazy {
      // check_ipv6 comes last of the three ipv6 entries in the file. check_ipv6_bad is at 1328 +
      // 39 + 1 = 1368 and check_ipv6_ok is at 1368 + 50 + 1 = 1419, so this entry is at 1419 + 25
      // + 1 = 1445.
      StringResource("string:check_ipv6", "check_ipv6", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 1445, 26),
      ))
    }

@delegate:ResourceContentHash(-1517921910)
internal val Res.string.check_ipv6_bad: StringResource by lazy {
      // 1328 + 39 + 1 = 1368, right after check_handshake.
      StringResource("string:check_ipv6_bad", "check_ipv6_bad", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 1368, 50),
      ))
    }

@delegate:ResourceContentHash(1696417)
internal val Res.string.check_ipv6_ok: StringResource by lazy {
      StringResource("string:check_ipv6_ok", "check_ipv6_ok", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 1419, 25),
      ))
    }

@delegate:ResourceContentHash(-1941815333)
internal val Res.string.check_latency: StringResource by lazy {
      // 1445 + 26 + 1 = 1472. This range ends at 1500.
      StringResource("string:check_latency", "check_latency", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 1472, 29),
      ))
    }

@delegate:ResourceContentHash(512775361)
internal val Res.string.check_load_failed: StringResource by lazy {
      // 1472 + 29 + 1 = 1502. This range ends at 1554.
      StringResource("string:check_load_failed", "check_load_failed", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 1502, 53),
      ))
    }

@delegate:ResourceContentHash(-1219838798)
internal val Res.string.check_mbps: StringResource by lazy {
      // 1502 + 53 + 1 = 1556. This range ends at 1585.
      StringResource("string:check_mbps", "check_mbps", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 1556, 30),
      ))
    }

@delegate:ResourceContentHash(-1559491013)
internal val Res.string.check_mx_blocked: StringResource by lazy {
      // 1556 + 30 + 1 = 1587. The following slot, 1644, is taken by check_mx_entry_v6.
      StringResource("string:check_mx_blocked", "check_mx_blocked", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 1587, 56),
      ))
    }

@delegate:ResourceContentHash(-2144741476)
internal val Res.string.check_mx_entry: StringResource by lazy {
      // The _v6 variant precedes this one in the file: 1587 + 56 + 1 = 1644 for check_mx_entry_v6,
      // then 1644 + 41 + 1 = 1686 here.
      StringResource("string:check_mx_entry", "check_mx_entry", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 1686, 30),
      ))
    }

@delegate:ResourceContentHash(-727756322)
internal val Res.string.check_mx_entry_v6: StringResource by lazy {
      StringResource("string:check_mx_entry_v6", "check_mx_entry_v6", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 1644, 41),
      ))
    }

@delegate:ResourceContentHash(-1179004049)
internal val Res.string.check_mx_in_use: StringResource by lazy {
      // 1686 + 30 + 1 = 1717. This range ends at 1751.
      StringResource("string:check_mx_in_use", "check_mx_in_use", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 1717, 35),
      ))
    }

@delegate:ResourceContentHash(1334566498)
internal val Res.string.check_mx_legend: StringResource by lazy {
      // 1717 + 35 + 1 = 1753. At 95 bytes this range ends at 1847.
      StringResource("string:check_mx_legend", "check_mx_legend", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 1753, 95),
      ))
    }

@delegate:ResourceContentHash(-1184438657)
internal val Res.string.check_mx_ms: StringResource by lazy {
      // 1753 + 95 + 1 = 1849. This range ends at 1879.
      StringResource("string:check_mx_ms", "check_mx_ms", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 1849, 31),
      ))
    }

@delegate:ResourceContentHash(-18740290)
internal val Res.string.check_mx_skipped: StringResource by lazy {
      // 1849 + 31 + 1 = 1881. The next slot, 1950, goes to check_net_none.
      StringResource("string:check_mx_skipped", "check_mx_skipped", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 1881, 68),
      ))
    }

@delegate:ResourceContentHash(956551218)
internal val Res.string.check_net: StringResource by lazy {
      // check_net follows both of its suffixed siblings. check_net_none is at 1950 and
      // check_net_value at 1950 + 38 + 1 = 1989, so this entry is at 1989 + 39 + 1 = 2029.
      StringResource("string:check_net", "check_net", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 2029, 25),
      ))
    }

@delegate:ResourceContentHash(259310936)
internal val Res.string.check_net_none: StringResource by lazy {
      StringResource("string:check_net_none", "check_net_none", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 1950, 38),
      ))
    }

@delegate:ResourceContentHash(-725192519)
internal val Res.string.check_net_value: StringResource by lazy {
      StringResource("string:check_net_value", "check_net_value", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 1989, 39),
      ))
    }

@delegate:ResourceContentHash(-1779204468)
internal val Res.string.check_not_tested: StringResource by lazy {
      // 2029 + 25 + 1 = 2055. The next slot, 2088, is check_offline_text_desktop.
      StringResource("string:check_not_tested", "check_not_tested", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 2055, 32),
      ))
    }

@delegate:ResourceContentHash(-396394645)
internal val Res.string.check_offline_text: StringResource by lazy {
      // Unsuffixed check_offline_text comes after the _ios entry: 2183 + 98 + 1 = 2282. It is 94
      // bytes long, the same size as the _desktop entry, but the two are separate ranges.
      StringResource("string:check_offline_text", "check_offline_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 2282, 94),
      ))
    }

@delegate:ResourceContentHash(-1956976808)
internal val Res.string.check_offline_text_desktop: StringResource by lazy {
      // 2055 + 32 + 1 = 2088. This range ends at 2181.
      StringResource("string:check_offline_text_desktop", "check_offline_text_desktop", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 2088, 94),
      ))
    }

@delegate:ResourceContentHash(-396394645)
internal val Res.string.check_offline_text_ios: StringResource by lazy {
      // 2088 + 94 + 1 = 2183. This range ends at 2280.
      StringResource("string:check_offline_text_ios", "check_offline_text_ios", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 2183, 98),
      ))
    }

@delegate:ResourceContentHash(788280100)
internal val Res.string.check_offline_title: StringResource by lazy {
      // The title entries follow the same order as the text entries: _desktop at 2282 + 94 + 1 =
      // 2377, then _ios at 2377 + 67 + 1 = 2445, and this one at 2445 + 67 + 1 = 2513.
      StringResource("string:check_offline_title", "check_offline_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 2513, 59),
      ))
    }

@delegate:ResourceContentHash(1774574627)
internal val Res.string.check_offline_title_desktop: StringResource by lazy {
      StringResource("string:check_offline_title_desktop", "check_offline_title_desktop", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 2377, 67),
      ))
    }

@delegate:ResourceContentHash(-273627266)
internal val Res.string.check_offline_title_ios: StringResource by lazy {
      StringResource("string:check_offline_title_ios", "check_offline_title_ios", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 2445, 67),
      ))
    }

@delegate:ResourceContentHash(-1707774312)
internal val Res.string.check_ok_title: StringResource by lazy {
      // 2513 + 59 + 1 = 2573. This range ends at 2626.
      StringResource("string:check_ok_title", "check_ok_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 2573, 54),
      ))
    }

@delegate:ResourceContentHash(1667815)
internal val Res.string.check_partial_and: StringResource by lazy {
      // 2573 + 54 + 1 = 2628. The check_partial_ entries that follow are laid out in the same
      // order as they are declared.
      StringResource("string:check_partial_and", "check_partial_and", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 2628, 29),
      ))
    }

@delegate:ResourceContentHash(-131328199)
internal val Res.string.check_partial_entries: StringResource by lazy {
      StringResource("string:check_partial_entries", "check_partial_entries", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 2658, 49),
      ))
    }

@delegate:ResourceContentHash(426683698)
internal val Res.string.check_partial_lines: StringResource by lazy {
      StringResource("string:check_partial_lines", "check_partial_lines", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 2708, 43),
      ))
    }

@delegate:ResourceContentHash(209037305)
internal val Res.string.check_partial_queued: StringResource by lazy {
      // 2708 + 43 + 1 = 2752. This range ends at 2815.
      StringResource("string:check_partial_queued", "check_partial_queued", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 2752, 64),
      ))
    }

@delegate:ResourceContentHash(-1200668105)
internal val Res.string.check_partial_reported: StringResource by lazy {
      StringResource("string:check_partial_reported", "check_partial_reported", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 2817, 62),
      ))
    }

@delegate:ResourceContentHash(14766710)
internal val Res.string.check_partial_text: StringResource by lazy {
      StringResource("string:check_partial_text", "check_partial_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 2880, 74),
      ))
    }

@delegate:ResourceContentHash(742701214)
internal val Res.string.check_partial_title: StringResource by lazy {
      // 2880 + 74 + 1 = 2955. This range ends at 3029.
      StringResource("string:check_partial_title", "check_partial_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 2955, 75),
      ))
    }

@delegate:ResourceContentHash(1601248)
internal val Res.string.check_period: StringResource by lazy {
      // 2955 + 75 + 1 = 3031. At 24 bytes this is the shortest range in strings_check.
      StringResource("string:check_period", "check_period", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 3031, 24),
      ))
    }

@delegate:ResourceContentHash(-578246858)
internal val Res.string.check_report: StringResource by lazy {
      // check_report follows check_report_failed in the file. 3031 + 24 + 1 = 3056 is
      // check_report_failed's start, and 3056 + 67 + 1 = 3124 is this one's.
      StringResource("string:check_report", "check_report", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 3124, 44),
      ))
    }

@delegate:ResourceContentHash(1694970051)
internal val Res.string.check_report_failed: StringResource by lazy {
      StringResource("string:check_report_failed", "check_report_failed", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 3056, 67),
      ))
    }

@delegate:ResourceContentHash(448573321)
internal val Res.string.check_running_0: StringResource by lazy {
      // 3124 + 44 + 1 = 3169. The numbered check_running_ entries run in order 0 to 3, followed by
      // check_running_title at 3373 + 87 + 1 = 3461.
      StringResource("string:check_running_0", "check_running_0", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 3169, 71),
      ))
    }

@delegate:ResourceContentHash(632128837)
internal val Res.string.check_running_1: StringResource by lazy {
      StringResource("string:check_running_1", "check_running_1", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 3241, 55),
      ))
    }

@delegate:ResourceContentHash(-1677862470)
internal val Res.string.check_running_2: StringResource by lazy {
      StringResource("string:check_running_2", "check_running_2", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 3297, 75),
      ))
    }

@delegate:ResourceContentHash(-967656044)
internal val Res.string.check_running_3: StringResource by lazy {
      StringResource("string:check_running_3", "check_running_3", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 3373, 87),
      ))
    }

@delegate:ResourceContentHash(1099593105)
internal val Res.string.check_running_title: StringResource by lazy {
      StringResource("string:check_running_title", "check_running_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 3461, 83),
      ))
    }

@delegate:ResourceContentHash(-1946414903)
internal val Res.string.check_seconds: StringResource by lazy {
      // 3461 + 83 + 1 = 3545. This range ends at 3577.
      StringResource("string:check_seconds", "check_seconds", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 3545, 33),
      ))
    }

@delegate:ResourceContentHash(1049861290)
internal val Res.string.check_server_failed: StringResource by lazy {
      // check_server_failed follows check_server_failed_name, which is at 3545 + 33 + 1 = 3579.
      // This entry is at 3579 + 64 + 1 = 3644.
      StringResource("string:check_server_failed", "check_server_failed", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 3644, 39),
      ))
    }

@delegate:ResourceContentHash(1294813657)
internal val Res.string.check_server_failed_name: StringResource by lazy {
      StringResource("string:check_server_failed_name", "check_server_failed_name", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 3579, 64),
      ))
    }

@delegate:ResourceContentHash(633115366)
internal val Res.string.check_speed: StringResource by lazy {
      // 3644 + 39 + 1 = 3684. This range ends at 3718.
      StringResource("string:check_speed", "check_speed", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 3684, 35),
      ))
    }

@delegate:ResourceContentHash(-339609361)
internal val Res.string.check_subtitle: StringResource by lazy {
      StringResource("string:check_subtitle", "check_subtitle", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 3720, 38),
      ))
    }

@delegate:ResourceContentHash(-1777195034)
internal val Res.string.check_testing: StringResource by lazy {
      StringResource("string:check_testing", "check_testing", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 3759, 37),
      ))
    }

@delegate:ResourceContentHash(-631567747)
internal val Res.string.check_timing: StringResource by lazy {
      // 3759 + 37 + 1 = 3797. This range ends at 3860.
      StringResource("string:check_timing", "check_timing", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 3797, 64),
      ))
    }

@delegate:ResourceContentHash(1706758432)
internal val Res.string.check_title: StringResource by lazy {
      StringResource("string:check_title", "check_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 3862, 27),
      ))
    }

@delegate:ResourceContentHash(1617806234)
internal val Res.string.check_waiting: StringResource by lazy {
      // Last range referenced in strings_check.commonMain.cvr: 3862 + 27 + 1 = 3890, ending at
      // 3922.
      StringResource("string:check_waiting", "check_waiting", setOf(
        ResourceItem(setOf(), "${MD}values/strings_check.commonMain.cvr", 3890, 33),
      ))
    }

@delegate:ResourceContentHash(-335497483)
internal val Res.string.common_back: StringResource by lazy {
      // Returns to strings.commonMain.cvr. app_name ends at 259 + 28 = 287, so this entry begins
      // at 288.
      StringResource("string:common_back", "common_back", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 288, 27),
      ))
    }

@delegate:ResourceContentHash(871174901)
internal val Res.string.common_cancel: StringResource by lazy {
      // This cancel label is read from strings_auth.commonMain.cvr at offset 10. config_cancel
      // reads its own copy from strings_config.commonMain.cvr, so changing one file leaves the
      // other label untouched.
      StringResource("string:common_cancel", "common_cancel", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 10, 29),
      ))
    }

@delegate:ResourceContentHash(-2131779622)
internal val Res.string.common_close: StringResource by lazy {
      // 288 + 27 + 1 = 316. This range ends at 343.
      StringResource("string:common_close", "common_close", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 316, 28),
      ))
    }

@delegate:ResourceContentHash(928541169)
internal val Res.string.config_add: StringResource by lazy {
      // First entry used from strings_config.commonMain.cvr. It occupies bytes 10 to 55, so
      // config_cancel starts at 10 + 46 + 1 = 57.
      StringResource("string:config_add", "config_add", setOf(
        ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 10, 46),
      ))
    }

@delegate:ResourceContentHash(871174901)
internal val Res.string.config_cancel: StringResource by lazy {
      StringResource("string:config_cancel", "config_cancel", setOf(
        ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 57, 29),
      ))
    }

@delegate:ResourceContentHash(-2100666904)
internal val Res.string.config_cell_auto_update: StringResource by lazy {
      // 57 + 29 + 1 = 87. The config_cell_ entries continue the chain: 135, 170, 218, 256.
      StringResource("string:config_cell_auto_update", "config_cell_auto_update", setOf(
        ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 87, 47),
      ))
    }

@delegate:ResourceContentHash(-1619233510)
internal val Res.string.config_cell_expire: StringResource by lazy {
      StringResource("string:config_cell_expire", "config_cell_expire", setOf(
        ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 135, 34),
      ))
    }

@delegate:ResourceContentHash(1487679531)
internal val Res.string.config_cell_last_update: StringResource by lazy {
      StringResource("string:config_cell_last_update", "config_cell_last_update", setOf(
        ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 170, 47),
      ))
    }

@delegate:ResourceContentHash(1065105334)
internal val Res.string.config_cell_protocols: StringResource by lazy {
      StringResource("string:config_cell_protocols", "config_cell_protocols", setOf(
        ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 218, 37),
      ))
    }

@delegate:ResourceContentHash(-1418363095)
internal val Res.string.config_cell_result: StringResource by lazy {
      StringResource("string:config_cell_result", "config_cell_result", setOf(
        ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 256, 34),
      ))
    }

@delegate:ResourceContentHash(-1831321468)
internal val Res.string.config_cell_rules: StringResource by lazy {
      // config_cell_rules sits after its _value variant. config_cell_result at 256 + 34 + 1 = 291
      // gives config_cell_rules_value's start, and 291 + 95 + 1 = 387 gives this one's.
      StringResource("string:config_cell_rules", "config_cell_rules", setOf(
        ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 387, 49),
      ))
    }

@delegate:ResourceContentHash(-1763746289)
internal val Res.string.config_cell_rules_value: StringResource by lazy {
      StringResource("string:config_cell_rules_value", "config_cell_rules_value", setOf(
        ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 291, 95),
      ))
    }

@delegate:ResourceContentHash(2028931714)
internal val Res.string.config_cell_used_total: StringResource by lazy {
      // 387 + 49 + 1 = 437. This range ends at 486.
      StringResource("string:config_cell_used_total", "config_cell_used_total", setOf(
        ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 437, 50),
      ))
    }

@delegate:ResourceContentHash(-1005624748)
internal val Res.string.config_chain_add_hop: StringResource by lazy {
      // 437 + 50 + 1 = 488. The config_chain_ entries continue in declaration order from here.
      StringResource("string:config_chain_add_hop", "config_chain_add_hop", setOf(
        ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 488, 40),
      ))
    }

@delegate:ResourceContentHash(-1342019878)
internal val Res.string.config_chain_broken: StringResource by lazy {
      StringResource("string:config_chain_broken", "config_chain_broken", setOf(
        ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 529, 83),
      ))
    }

@delegate:ResourceContentHash(-1442118016)
internal val Res.string.config_chain_cant_save: StringResource by lazy {
      StringResource("string:config_chain_cant_save", "config_chain_cant_save", setOf(
        ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 613, 50),
      ))
    }

@delegate:ResourceContentHash(1808258337)
internal val Res.string.config_chain_drag: StringResource by lazy {
      StringResource("string:config_chain_drag", "config_chain_drag", setOf(
        ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 664, 49),
      ))
    }

@delegate:ResourceContentHash(-2006450170)
internal val Res.string.config_chain_edit_title: StringResource by lazy {
      StringResource("string:config_chain_edit_title", "config_chain_edit_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 714, 55),
      ))
    }

@delegate:ResourceContentHash(1859811368)
internal val Res.string.config_chain_exit_ip: StringResource by lazy {
      StringResource("string:config_chain_exit_ip", "config_chain_exit_ip", setOf(
        ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 770, 64),
      ))
    }

@delegate:ResourceContentHash(673008455)
internal val Res.string.config_chain_exit_title: StringResource by lazy {
      StringResource("string:config_chain_exit_title", "config_chain_exit_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 835, 59),
      ))
    }

@delegate:ResourceContentHash(-1028432619)
internal val Res.string.config_chain_exit_unknown: StringResource by lazy {
      StringResource("string:config_chain_exit_unknown", "config_chain_exit_unknown", setOf(
        ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 895, 53),
      ))
    }

@delegate:ResourceContentHash(1330957719)
internal val Res.string.config_chain_exit_wait: StringResource by lazy {
      // Last range in strings_config: 895 + 53 + 1 = 949, ending at 1018.
      StringResource("string:config_chain_exit_wait", "config_chain_exit_wait", setOf(
        ResourceItem(setOf(), "${MD}values/strings_config.commonMain.cvr", 949, 70),
      ))
    }

/**
 * Fills the given map with key to StringResource pairs for every property declared above, 100 in
 * all. Each put reads the property, so calling this builds every lazy StringResource that has not
 * yet been read. The keys are all distinct, so no put replaces another from this function, but an
 * entry already in the map under one of these keys is overwritten. A property added above without
 * a matching put is absent from the map this fills.
 */
@InternalResourceApi
internal fun _collectCommonMainString0Resources(map: MutableMap<String, StringResource>) {
  // Each map key is the same string as the second StringResource argument of the property it
  // stores, so the map key and the resource key always agree.
  map.put("api_language", Res.string.api_language)
  map.put("api_network_down", Res.string.api_network_down)
  map.put("api_server_error", Res.string.api_server_error)
  map.put("api_site_down", Res.string.api_site_down)
  map.put("app_name", Res.string.app_name)
  map.put("appearance_dark", Res.string.appearance_dark)
  map.put("appearance_light", Res.string.appearance_light)
  map.put("appearance_system", Res.string.appearance_system)
  map.put("change_default", Res.string.change_default)
  map.put("check_again", Res.string.check_again)
  map.put("check_busy_connected", Res.string.check_busy_connected)
  map.put("check_dns", Res.string.check_dns)
  map.put("check_dns_bad", Res.string.check_dns_bad)
  map.put("check_dns_ok", Res.string.check_dns_ok)
  map.put("check_down_blocked_title", Res.string.check_down_blocked_title)
  map.put("check_down_text", Res.string.check_down_text)
  map.put("check_down_title", Res.string.check_down_title)
  map.put("check_exit", Res.string.check_exit)
  map.put("check_exit_bad_text", Res.string.check_exit_bad_text)
  map.put("check_exit_bad_title", Res.string.check_exit_bad_title)
  map.put("check_exit_match", Res.string.check_exit_match)
  map.put("check_exit_mismatch", Res.string.check_exit_mismatch)
  map.put("check_failed", Res.string.check_failed)
  map.put("check_group_conn", Res.string.check_group_conn)
  map.put("check_group_local", Res.string.check_group_local)
  map.put("check_group_matrix", Res.string.check_group_matrix)
  map.put("check_group_matrix_tunnel", Res.string.check_group_matrix_tunnel)
  map.put("check_group_server", Res.string.check_group_server)
  map.put("check_handshake", Res.string.check_handshake)
  map.put("check_handshake_line", Res.string.check_handshake_line)
  map.put("check_ipv6", Res.string.check_ipv6)
  map.put("check_ipv6_bad", Res.string.check_ipv6_bad)
  map.put("check_ipv6_ok", Res.string.check_ipv6_ok)
  map.put("check_latency", Res.string.check_latency)
  map.put("check_load_failed", Res.string.check_load_failed)
  map.put("check_mbps", Res.string.check_mbps)
  map.put("check_mx_blocked", Res.string.check_mx_blocked)
  map.put("check_mx_entry", Res.string.check_mx_entry)
  map.put("check_mx_entry_v6", Res.string.check_mx_entry_v6)
  map.put("check_mx_in_use", Res.string.check_mx_in_use)
  map.put("check_mx_legend", Res.string.check_mx_legend)
  map.put("check_mx_ms", Res.string.check_mx_ms)
  map.put("check_mx_skipped", Res.string.check_mx_skipped)
  map.put("check_net", Res.string.check_net)
  map.put("check_net_none", Res.string.check_net_none)
  map.put("check_net_value", Res.string.check_net_value)
  map.put("check_not_tested", Res.string.check_not_tested)
  map.put("check_offline_text", Res.string.check_offline_text)
  map.put("check_offline_text_desktop", Res.string.check_offline_text_desktop)
  map.put("check_offline_text_ios", Res.string.check_offline_text_ios)
  map.put("check_offline_title", Res.string.check_offline_title)
  map.put("check_offline_title_desktop", Res.string.check_offline_title_desktop)
  map.put("check_offline_title_ios", Res.string.check_offline_title_ios)
  map.put("check_ok_title", Res.string.check_ok_title)
  map.put("check_partial_and", Res.string.check_partial_and)
  map.put("check_partial_entries", Res.string.check_partial_entries)
  map.put("check_partial_lines", Res.string.check_partial_lines)
  map.put("check_partial_queued", Res.string.check_partial_queued)
  map.put("check_partial_reported", Res.string.check_partial_reported)
  map.put("check_partial_text", Res.string.check_partial_text)
  map.put("check_partial_title", Res.string.check_partial_title)
  map.put("check_period", Res.string.check_period)
  map.put("check_report", Res.string.check_report)
  map.put("check_report_failed", Res.string.check_report_failed)
  map.put("check_running_0", Res.string.check_running_0)
  map.put("check_running_1", Res.string.check_running_1)
  map.put("check_running_2", Res.string.check_running_2)
  map.put("check_running_3", Res.string.check_running_3)
  map.put("check_running_title", Res.string.check_running_title)
  map.put("check_seconds", Res.string.check_seconds)
  map.put("check_server_failed", Res.string.check_server_failed)
  map.put("check_server_failed_name", Res.string.check_server_failed_name)
  map.put("check_speed", Res.string.check_speed)
  map.put("check_subtitle", Res.string.check_subtitle)
  map.put("check_testing", Res.string.check_testing)
  map.put("check_timing", Res.string.check_timing)
  map.put("check_title", Res.string.check_title)
  map.put("check_waiting", Res.string.check_waiting)
  map.put("common_back", Res.string.common_back)
  map.put("common_cancel", Res.string.common_cancel)
  map.put("common_close", Res.string.common_close)
  map.put("config_add", Res.string.config_add)
  map.put("config_cancel", Res.string.config_cancel)
  map.put("config_cell_auto_update", Res.string.config_cell_auto_update)
  map.put("config_cell_expire", Res.string.config_cell_expire)
  map.put("config_cell_last_update", Res.string.config_cell_last_update)
  map.put("config_cell_protocols", Res.string.config_cell_protocols)
  map.put("config_cell_result", Res.string.config_cell_result)
  map.put("config_cell_rules", Res.string.config_cell_rules)
  map.put("config_cell_rules_value", Res.string.config_cell_rules_value)
  map.put("config_cell_used_total", Res.string.config_cell_used_total)
  map.put("config_chain_add_hop", Res.string.config_chain_add_hop)
  map.put("config_chain_broken", Res.string.config_chain_broken)
  map.put("config_chain_cant_save", Res.string.config_chain_cant_save)
  map.put("config_chain_drag", Res.string.config_chain_drag)
  map.put("config_chain_edit_title", Res.string.config_chain_edit_title)
  map.put("config_chain_exit_ip", Res.string.config_chain_exit_ip)
  map.put("config_chain_exit_title", Res.string.config_chain_exit_title)
  map.put("config_chain_exit_unknown", Res.string.config_chain_exit_unknown)
  // Final put. The puts run in the same order as the declarations, so the map's contents stay in
  // the declared key order.
  map.put("config_chain_exit_wait", Res.string.config_chain_exit_wait)
}
