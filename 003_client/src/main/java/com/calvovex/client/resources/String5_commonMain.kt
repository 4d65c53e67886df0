/*
 * Declares one lazily built StringResource accessor per string key on Res.string, plus a function
 * that registers all 100 of them in a caller-supplied map by key. Each accessor points at a byte
 * range inside one of four .cvr files under the composeResources folder for this package. Every
 * accessor pairs an id of the form "string:<key>" with the bare key and exactly one ResourceItem
 * whose qualifier set is empty, so each key here has a single default entry with no locale or
 * other variants. All file paths are built from the shared MD prefix. The accessors can be read
 * directly, while the collector serves lookups by key string and, by reading every accessor,
 * creates all of them at once.
 */
package com.calvovex.client.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Path prefix that each accessor joins to a values/ file name through a string template. It ends
 * with a slash, so for conn_session the joined path is this prefix followed directly by
 * values/strings_services.commonMain.cvr. Every ResourceItem below uses it, so changing it moves
 * all 100 lookups together. It is private, so only code in this file sees it.
 */
private const val MD: String = "composeResources/com.calvovex.client.resources/"

/**
 * The annotation attaches an Int to the accessor, and nothing in this file reads it. The lazy
 * delegate runs the StringResource constructor on first access and returns that same instance
 * afterwards. Kotlin's default lazy mode is synchronized, so concurrent first reads still build
 * only one instance. The two numbers in ResourceItem are a byte offset and a byte size within
 * strings_services: 1493 + 32 = 1525, so this entry covers bytes 1493 to 1524.
 */
@ResourceContentHash(2094944856)
internal val Res.string.conn_session: StringResource by lazy { StringResource("string:conn_session", "conn_session", setOf(ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 1493, 32))) }

/**
 * conn_swap starts at 1526, one byte after conn_session ends at 1524. Then 1526 + 29 = 1555, and
 * conn_verified begins at 1556, so these strings_services entries sit back to back with one byte
 * between each. If an offset or size is off by even one byte, the range takes in bytes of a
 * neighbouring entry or cuts off part of its own.
 */
@ResourceContentHash(-1708371361)
internal val Res.string.conn_swap: StringResource by lazy { StringResource("string:conn_swap", "conn_swap", setOf(ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 1526, 29))) }

@ResourceContentHash(1563375140)
internal val Res.string.conn_verified: StringResource by lazy { StringResource("string:conn_verified", "conn_verified", setOf(ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 1556, 33))) }

/**
 * This key reads from strings_me, not strings_services. The file is chosen per key, so keys that
 * are neighbours in alphabetical order can point into different files. Its range is 212 to 253,
 * since 212 + 42 = 254.
 */
@ResourceContentHash(1144682285)
internal val Res.string.connect_mode_proxy: StringResource by lazy { StringResource("string:connect_mode_proxy", "connect_mode_proxy", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 212, 42))) }

/**
 * Inside strings_me the _sub entry sits before its base key: 117 + 94 = 211, and
 * connect_mode_proxy starts at 212. Offsets are absolute, so the order of entries in the file does
 * not have to follow the order of the accessors or their keys.
 */
@ResourceContentHash(-936554058)
internal val Res.string.connect_mode_proxy_sub: StringResource by lazy { StringResource("string:connect_mode_proxy_sub", "connect_mode_proxy_sub", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 117, 94))) }

@ResourceContentHash(-549069011)
internal val Res.string.connect_mode_tun: StringResource by lazy { StringResource("string:connect_mode_tun", "connect_mode_tun", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 320, 44))) }

/**
 * Same layout as the proxy pair: connect_mode_tun_sub covers 255 to 318 (255 + 64 = 319), and
 * connect_mode_tun starts at 320.
 */
@ResourceContentHash(-107836242)
internal val Res.string.connect_mode_tun_sub: StringResource by lazy { StringResource("string:connect_mode_tun_sub", "connect_mode_tun_sub", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 255, 64))) }

/**
 * The day_ entries continue in strings_services right after conn_verified, which covers 1556 to
 * 1588 (1556 + 33 = 1589), with day_today starting at 1590. The connect_mode keys between them
 * alphabetically live in another file. At 25 bytes this is the smallest range in this file. Sizes
 * are counted in bytes, not in characters of the text shown.
 */
@ResourceContentHash(31019830)
internal val Res.string.day_today: StringResource by lazy { StringResource("string:day_today", "day_today", setOf(ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 1590, 25))) }

@ResourceContentHash(1576525546)
internal val Res.string.day_tomorrow: StringResource by lazy { StringResource("string:day_tomorrow", "day_tomorrow", setOf(ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 1616, 28))) }

@ResourceContentHash(1606078218)
internal val Res.string.day_yesterday: StringResource by lazy { StringResource("string:day_yesterday", "day_yesterday", setOf(ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 1645, 29))) }

/**
 * demo_account lies after its longer variants in strings_me: demo_account_normal covers 461 to 523
 * (461 + 63 = 524), and this entry starts at 525. The same pattern holds for demo_change,
 * demo_connect, demo_crash, demo_reset and demo_tickets below.
 */
@ResourceContentHash(831829756)
internal val Res.string.demo_account: StringResource by lazy { StringResource("string:demo_account", "demo_account", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 525, 28))) }

/**
 * Starts at 365, one byte after connect_mode_tun ends: 320 + 44 = 364.
 */
@ResourceContentHash(1336421393)
internal val Res.string.demo_account_empty: StringResource by lazy { StringResource("string:demo_account_empty", "demo_account_empty", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 365, 42))) }

@ResourceContentHash(-1603926945)
internal val Res.string.demo_account_expired: StringResource by lazy { StringResource("string:demo_account_expired", "demo_account_expired", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 408, 52))) }

@ResourceContentHash(1395770990)
internal val Res.string.demo_account_normal: StringResource by lazy { StringResource("string:demo_account_normal", "demo_account_normal", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 461, 63))) }

/**
 * demo_change_tap covers 769 to 855 (769 + 87 = 856), and this entry starts at 857.
 */
@ResourceContentHash(-728428596)
internal val Res.string.demo_change: StringResource by lazy { StringResource("string:demo_change", "demo_change", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 857, 51))) }

@ResourceContentHash(62393200)
internal val Res.string.demo_change_auto: StringResource by lazy { StringResource("string:demo_change_auto", "demo_change_auto", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 554, 64))) }

@ResourceContentHash(1517604831)
internal val Res.string.demo_change_fired: StringResource by lazy { StringResource("string:demo_change_fired", "demo_change_fired", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 619, 97))) }

@ResourceContentHash(2018020653)
internal val Res.string.demo_change_now: StringResource by lazy { StringResource("string:demo_change_now", "demo_change_now", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 717, 51))) }

@ResourceContentHash(-894760074)
internal val Res.string.demo_change_tap: StringResource by lazy { StringResource("string:demo_change_tap", "demo_change_tap", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 769, 87))) }

/**
 * demo_connect_first covers 1060 to 1117 (1060 + 58 = 1118), and this entry starts at 1119.
 */
@ResourceContentHash(1203287997)
internal val Res.string.demo_connect: StringResource by lazy { StringResource("string:demo_connect", "demo_connect", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 1119, 48))) }

@ResourceContentHash(747139092)
internal val Res.string.demo_connect_blocked: StringResource by lazy { StringResource("string:demo_connect_blocked", "demo_connect_blocked", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 909, 68))) }

@ResourceContentHash(-1700021728)
internal val Res.string.demo_connect_fallback: StringResource by lazy { StringResource("string:demo_connect_fallback", "demo_connect_fallback", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 978, 81))) }

@ResourceContentHash(-1382068595)
internal val Res.string.demo_connect_first: StringResource by lazy { StringResource("string:demo_connect_first", "demo_connect_first", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 1060, 58))) }

/**
 * demo_crash_title covers 1413 to 1460 (1413 + 48 = 1461), and this entry starts at 1462. Among
 * the demo_crash variants, _ok at 1168 comes before _sub at 1198, so the order inside the file is
 * not alphabetical either.
 */
@ResourceContentHash(-2045712995)
internal val Res.string.demo_crash: StringResource by lazy { StringResource("string:demo_crash", "demo_crash", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 1462, 46))) }

@ResourceContentHash(1437027994)
internal val Res.string.demo_crash_ok: StringResource by lazy { StringResource("string:demo_crash_ok", "demo_crash_ok", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 1168, 29))) }

@ResourceContentHash(-797714920)
internal val Res.string.demo_crash_sub: StringResource by lazy { StringResource("string:demo_crash_sub", "demo_crash_sub", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 1198, 82))) }

/**
 * At 131 bytes, this is the largest range in this file. It runs from 1281 to 1411, and
 * demo_crash_title follows at 1413.
 */
@ResourceContentHash(-890128710)
internal val Res.string.demo_crash_text: StringResource by lazy { StringResource("string:demo_crash_text", "demo_crash_text", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 1281, 131))) }

@ResourceContentHash(236380211)
internal val Res.string.demo_crash_title: StringResource by lazy { StringResource("string:demo_crash_title", "demo_crash_title", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 1413, 48))) }

@ResourceContentHash(1959841371)
internal val Res.string.demo_diag: StringResource by lazy { StringResource("string:demo_diag", "demo_diag", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 1509, 33))) }

@ResourceContentHash(1771529968)
internal val Res.string.demo_last_error: StringResource by lazy { StringResource("string:demo_last_error", "demo_last_error", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 1543, 51))) }

@ResourceContentHash(845767931)
internal val Res.string.demo_login: StringResource by lazy { StringResource("string:demo_login", "demo_login", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 1595, 26))) }

@ResourceContentHash(482837949)
internal val Res.string.demo_next_retry: StringResource by lazy { StringResource("string:demo_next_retry", "demo_next_retry", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 1622, 51))) }

@ResourceContentHash(726098192)
internal val Res.string.demo_queue: StringResource by lazy { StringResource("string:demo_queue", "demo_queue", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 1674, 78))) }

/**
 * demo_reset_done covers 1753 to 1811 (1753 + 59 = 1812), and this entry starts at 1813.
 */
@ResourceContentHash(-1621555620)
internal val Res.string.demo_reset: StringResource by lazy { StringResource("string:demo_reset", "demo_reset", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 1813, 42))) }

@ResourceContentHash(-655586377)
internal val Res.string.demo_reset_done: StringResource by lazy { StringResource("string:demo_reset_done", "demo_reset_done", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 1753, 59))) }

@ResourceContentHash(658328759)
internal val Res.string.demo_slow: StringResource by lazy { StringResource("string:demo_slow", "demo_slow", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 1856, 61))) }

@ResourceContentHash(-1952713648)
internal val Res.string.demo_staff_fired: StringResource by lazy { StringResource("string:demo_staff_fired", "demo_staff_fired", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 1918, 88))) }

@ResourceContentHash(-694705530)
internal val Res.string.demo_staff_reply: StringResource by lazy { StringResource("string:demo_staff_reply", "demo_staff_reply", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 2007, 56))) }

@ResourceContentHash(1600918238)
internal val Res.string.demo_sub: StringResource by lazy { StringResource("string:demo_sub", "demo_sub", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 2064, 112))) }

/**
 * demo_tickets_mixed covers 2220 to 2269 (2220 + 50 = 2270), and this entry starts at 2271.
 */
@ResourceContentHash(1948632668)
internal val Res.string.demo_tickets: StringResource by lazy { StringResource("string:demo_tickets", "demo_tickets", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 2271, 28))) }

@ResourceContentHash(1251392386)
internal val Res.string.demo_tickets_empty: StringResource by lazy { StringResource("string:demo_tickets_empty", "demo_tickets_empty", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 2177, 42))) }

@ResourceContentHash(-146419902)
internal val Res.string.demo_tickets_mixed: StringResource by lazy { StringResource("string:demo_tickets_mixed", "demo_tickets_mixed", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 2220, 50))) }

@ResourceContentHash(-1200979335)
internal val Res.string.demo_title: StringResource by lazy { StringResource("string:demo_title", "demo_title", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 2300, 34))) }

@ResourceContentHash(1691425203)
internal val Res.string.demo_two_factor: StringResource by lazy { StringResource("string:demo_two_factor", "demo_two_factor", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 2335, 51))) }

/**
 * This key and demo_update_section are the only two here that read from strings_update. Every
 * other demo_ key comes from strings_me.
 */
@ResourceContentHash(-506623275)
internal val Res.string.demo_update: StringResource by lazy { StringResource("string:demo_update", "demo_update", setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 54, 43))) }

/**
 * The first entry in strings_update starts at offset 10, so bytes 0 to 9 of that file belong to no
 * accessor here. This entry covers 10 to 52 (10 + 43 = 53), and demo_update starts at 54.
 */
@ResourceContentHash(1620534743)
internal val Res.string.demo_update_section: StringResource by lazy { StringResource("string:demo_update_section", "demo_update_section", setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 10, 43))) }

/**
 * Back in strings_me, this entry continues right after demo_two_factor, which covers 2335 to 2385
 * (2335 + 51 = 2386).
 */
@ResourceContentHash(2116313442)
internal val Res.string.demo_uploaded: StringResource by lazy { StringResource("string:demo_uploaded", "demo_uploaded", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 2387, 93))) }

@ResourceContentHash(-537934892)
internal val Res.string.demo_uploads_fail: StringResource by lazy { StringResource("string:demo_uploads_fail", "demo_uploads_fail", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 2481, 77))) }

/**
 * strings_detail also has its first entry shown here at offset 10: it covers 10 to 41 (10 + 32 =
 * 42), and detail_address starts at 43.
 */
@ResourceContentHash(1156519391)
internal val Res.string.detail_add_relay: StringResource by lazy { StringResource("string:detail_add_relay", "detail_add_relay", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 10, 32))) }

@ResourceContentHash(-273686793)
internal val Res.string.detail_address: StringResource by lazy { StringResource("string:detail_address", "detail_address", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 43, 30))) }

@ResourceContentHash(1705158206)
internal val Res.string.detail_app_route: StringResource by lazy { StringResource("string:detail_app_route", "detail_app_route", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 74, 40))) }

@ResourceContentHash(-1085975046)
internal val Res.string.detail_auto_renew: StringResource by lazy { StringResource("string:detail_auto_renew", "detail_auto_renew", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 115, 41))) }

@ResourceContentHash(2064080576)
internal val Res.string.detail_bandwidth: StringResource by lazy { StringResource("string:detail_bandwidth", "detail_bandwidth", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 157, 32))) }

@ResourceContentHash(1390884295)
internal val Res.string.detail_changes_proxy: StringResource by lazy { StringResource("string:detail_changes_proxy", "detail_changes_proxy", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 190, 44))) }

@ResourceContentHash(-198483455)
internal val Res.string.detail_changes_recent: StringResource by lazy { StringResource("string:detail_changes_recent", "detail_changes_recent", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 235, 49))) }

@ResourceContentHash(-705908082)
internal val Res.string.detail_changes_tunnel: StringResource by lazy { StringResource("string:detail_changes_tunnel", "detail_changes_tunnel", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 285, 45))) }

/**
 * detail_check_sub_tunnel covers 422 to 528 (422 + 107 = 529), and this entry starts at 530.
 */
@ResourceContentHash(2072668000)
internal val Res.string.detail_check: StringResource by lazy { StringResource("string:detail_check", "detail_check", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 530, 36))) }

@ResourceContentHash(-1938318881)
internal val Res.string.detail_check_sub_proxy: StringResource by lazy { StringResource("string:detail_check_sub_proxy", "detail_check_sub_proxy", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 331, 90))) }

@ResourceContentHash(959191048)
internal val Res.string.detail_check_sub_tunnel: StringResource by lazy { StringResource("string:detail_check_sub_tunnel", "detail_check_sub_tunnel", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 422, 107))) }

/**
 * In strings_detail these four keys run in the order detail_conn_sync (567), detail_connecting
 * (632), detail_connect (674) and detail_conn (705). So detail_conn is placed last even though it
 * sorts first, and the accessor's offset alone decides which bytes it reads.
 */
@ResourceContentHash(-320702912)
internal val Res.string.detail_conn: StringResource by lazy { StringResource("string:detail_conn", "detail_conn", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 705, 27))) }

@ResourceContentHash(1462599056)
internal val Res.string.detail_conn_sync: StringResource by lazy { StringResource("string:detail_conn_sync", "detail_conn_sync", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 567, 64))) }

@ResourceContentHash(-320702912)
internal val Res.string.detail_connect: StringResource by lazy { StringResource("string:detail_connect", "detail_connect", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 674, 30))) }

@ResourceContentHash(1992877031)
internal val Res.string.detail_connecting: StringResource by lazy { StringResource("string:detail_connecting", "detail_connecting", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 632, 41))) }

@ResourceContentHash(-1831082515)
internal val Res.string.detail_copy_ip: StringResource by lazy { StringResource("string:detail_copy_ip", "detail_copy_ip", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 733, 42))) }

@ResourceContentHash(-96483344)
internal val Res.string.detail_daily_limit: StringResource by lazy { StringResource("string:detail_daily_limit", "detail_daily_limit", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 776, 42))) }

@ResourceContentHash(1381664707)
internal val Res.string.detail_disconnect: StringResource by lazy { StringResource("string:detail_disconnect", "detail_disconnect", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 819, 33))) }

@ResourceContentHash(-1619233510)
internal val Res.string.detail_expires: StringResource by lazy { StringResource("string:detail_expires", "detail_expires", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 853, 30))) }

@ResourceContentHash(1296061089)
internal val Res.string.detail_expiry: StringResource by lazy { StringResource("string:detail_expiry", "detail_expiry", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 884, 33))) }

@ResourceContentHash(-984175219)
internal val Res.string.detail_export: StringResource by lazy { StringResource("string:detail_export", "detail_export", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 1024, 37))) }

/**
 * This entry covers 918 to 1022 (918 + 105 = 1023), and detail_export starts at 1024.
 */
@ResourceContentHash(-1686544311)
internal val Res.string.detail_export_sub: StringResource by lazy { StringResource("string:detail_export_sub", "detail_export_sub", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 918, 105))) }

@ResourceContentHash(-136072702)
internal val Res.string.detail_host_port: StringResource by lazy { StringResource("string:detail_host_port", "detail_host_port", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 1062, 40))) }

@ResourceContentHash(1770691313)
internal val Res.string.detail_ip_copied: StringResource by lazy { StringResource("string:detail_ip_copied", "detail_ip_copied", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 1103, 52))) }

@ResourceContentHash(204741726)
internal val Res.string.detail_load_failed: StringResource by lazy { StringResource("string:detail_load_failed", "detail_load_failed", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 1156, 54))) }

@ResourceContentHash(-1804591574)
internal val Res.string.detail_manage_web: StringResource by lazy { StringResource("string:detail_manage_web", "detail_manage_web", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 1211, 49))) }

@ResourceContentHash(1959120052)
internal val Res.string.detail_month_used: StringResource by lazy { StringResource("string:detail_month_used", "detail_month_used", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 1261, 53))) }

@ResourceContentHash(1891446192)
internal val Res.string.detail_more: StringResource by lazy { StringResource("string:detail_more", "detail_more", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 1315, 27))) }

@ResourceContentHash(1286373702)
internal val Res.string.detail_of_limit: StringResource by lazy { StringResource("string:detail_of_limit", "detail_of_limit", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 1343, 31))) }

@ResourceContentHash(950644288)
internal val Res.string.detail_off: StringResource by lazy { StringResource("string:detail_off", "detail_off", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 1375, 30))) }

@ResourceContentHash(-1601271474)
internal val Res.string.detail_on: StringResource by lazy { StringResource("string:detail_on", "detail_on", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 1406, 29))) }

@ResourceContentHash(-563179775)
internal val Res.string.detail_percent: StringResource by lazy { StringResource("string:detail_percent", "detail_percent", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 1436, 30))) }

@ResourceContentHash(1065105334)
internal val Res.string.detail_protocol: StringResource by lazy { StringResource("string:detail_protocol", "detail_protocol", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 1533, 31))) }

/**
 * This entry covers 1467 to 1531 (1467 + 65 = 1532), and detail_protocol starts at 1533.
 */
@ResourceContentHash(-1028878496)
internal val Res.string.detail_protocol_value: StringResource by lazy { StringResource("string:detail_protocol_value", "detail_protocol_value", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 1467, 65))) }

@ResourceContentHash(-781020499)
internal val Res.string.detail_public: StringResource by lazy { StringResource("string:detail_public", "detail_public", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 1565, 45))) }

@ResourceContentHash(-1682033665)
internal val Res.string.detail_refresh: StringResource by lazy { StringResource("string:detail_refresh", "detail_refresh", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 1611, 30))) }

@ResourceContentHash(647034737)
internal val Res.string.detail_remaining: StringResource by lazy { StringResource("string:detail_remaining", "detail_remaining", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 1642, 40))) }

@ResourceContentHash(202290668)
internal val Res.string.detail_site: StringResource by lazy { StringResource("string:detail_site", "detail_site", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 1683, 35))) }

@ResourceContentHash(454097660)
internal val Res.string.detail_switch: StringResource by lazy { StringResource("string:detail_switch", "detail_switch", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 1719, 37))) }

/**
 * detail_ticket_sub covers 1757 to 1813 (1757 + 57 = 1814), and this entry starts at 1815.
 */
@ResourceContentHash(501438029)
internal val Res.string.detail_ticket: StringResource by lazy { StringResource("string:detail_ticket", "detail_ticket", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 1815, 37))) }

@ResourceContentHash(-1248678473)
internal val Res.string.detail_ticket_sub: StringResource by lazy { StringResource("string:detail_ticket_sub", "detail_ticket_sub", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 1757, 57))) }

@ResourceContentHash(-1717509236)
internal val Res.string.detail_today: StringResource by lazy { StringResource("string:detail_today", "detail_today", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 1853, 36))) }

@ResourceContentHash(-1470742250)
internal val Res.string.detail_traffic: StringResource by lazy { StringResource("string:detail_traffic", "detail_traffic", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 1948, 30))) }

/**
 * This entry covers 1890 to 1946 (1890 + 57 = 1947), and detail_traffic starts at 1948.
 */
@ResourceContentHash(-850986978)
internal val Res.string.detail_traffic_and_expiry: StringResource by lazy { StringResource("string:detail_traffic_and_expiry", "detail_traffic_and_expiry", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 1890, 57))) }

/**
 * This is the highest range in strings_detail here, covering 1979 to 2022 (1979 + 44 = 2023).
 */
@ResourceContentHash(-1338473722)
internal val Res.string.detail_whitelist: StringResource by lazy { StringResource("string:detail_whitelist", "detail_whitelist", setOf(ResourceItem(setOf(), "${MD}values/strings_detail.commonMain.cvr", 1979, 44))) }

/**
 * The devices_ keys return to strings_me. The first of them in the file is devices_kick_text at
 * 2559, one byte after demo_uploads_fail, which covers 2481 to 2557 (2481 + 77 = 2558).
 * devices_kicked covers 2728 to 2781, and this entry starts at 2783.
 */
@ResourceContentHash(-1023702672)
internal val Res.string.devices_kick: StringResource by lazy { StringResource("string:devices_kick", "devices_kick", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 2783, 32))) }

@ResourceContentHash(-541968828)
internal val Res.string.devices_kick_text: StringResource by lazy { StringResource("string:devices_kick_text", "devices_kick_text", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 2559, 105))) }

@ResourceContentHash(1356552947)
internal val Res.string.devices_kick_title: StringResource by lazy { StringResource("string:devices_kick_title", "devices_kick_title", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 2665, 62))) }

@ResourceContentHash(-1384321931)
internal val Res.string.devices_kicked: StringResource by lazy { StringResource("string:devices_kicked", "devices_kicked", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 2728, 54))) }

@ResourceContentHash(740415130)
internal val Res.string.devices_last: StringResource by lazy { StringResource("string:devices_last", "devices_last", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 2816, 48))) }

@ResourceContentHash(987733322)
internal val Res.string.devices_load_failed: StringResource by lazy { StringResource("string:devices_load_failed", "devices_load_failed", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 2865, 55))) }

/**
 * This is the highest range in strings_me here: 2921 + 108 = 3029, so it covers bytes 2921 to
 * 3028.
 */
@ResourceContentHash(-1715753357)
internal val Res.string.devices_note: StringResource by lazy { StringResource("string:devices_note", "devices_note", setOf(ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 2921, 108))) }

/**
 * Calling this requires opting in to InternalResourceApi. It writes only to the map it is given
 * and returns nothing, so the caller owns the map and decides when it is filled.
 */
@InternalResourceApi
internal fun _collectCommonMainString5Resources(map: MutableMap<String, StringResource>) {
  // Each put reads an accessor, which runs its lazy initializer, so after this call all 100
  // StringResource instances exist. Map keys equal the second constructor argument, without the
  // "string:" prefix used in the id. MutableMap.put replaces any value already under the same key,
  // so a repeated call leaves one entry per key. An accessor declared above but not listed here
  // can still be used directly, but lookups through the map will not find it.
  map.put("conn_session", Res.string.conn_session)
  map.put("conn_swap", Res.string.conn_swap)
  map.put("conn_verified", Res.string.conn_verified)
  map.put("connect_mode_proxy", Res.string.connect_mode_proxy)
  map.put("connect_mode_proxy_sub", Res.string.connect_mode_proxy_sub)
  map.put("connect_mode_tun", Res.string.connect_mode_tun)
  map.put("connect_mode_tun_sub", Res.string.connect_mode_tun_sub)
  map.put("day_today", Res.string.day_today)
  map.put("day_tomorrow", Res.string.day_tomorrow)
  map.put("day_yesterday", Res.string.day_yesterday)
  map.put("demo_account", Res.string.demo_account)
  map.put("demo_account_empty", Res.string.demo_account_empty)
  map.put("demo_account_expired", Res.string.demo_account_expired)
  map.put("demo_account_normal", Res.string.demo_account_normal)
  map.put("demo_change", Res.string.demo_change)
  map.put("demo_change_auto", Res.string.demo_change_auto)
  map.put("demo_change_fired", Res.string.demo_change_fired)
  map.put("demo_change_now", Res.string.demo_change_now)
  map.put("demo_change_tap", Res.string.demo_change_tap)
  map.put("demo_connect", Res.string.demo_connect)
  map.put("demo_connect_blocked", Res.string.demo_connect_blocked)
  map.put("demo_connect_fallback", Res.string.demo_connect_fallback)
  map.put("demo_connect_first", Res.string.demo_connect_first)
  map.put("demo_crash", Res.string.demo_crash)
  map.put("demo_crash_ok", Res.string.demo_crash_ok)
  map.put("demo_crash_sub", Res.string.demo_crash_sub)
  map.put("demo_crash_text", Res.string.demo_crash_text)
  map.put("demo_crash_title", Res.string.demo_crash_title)
  map.put("demo_diag", Res.string.demo_diag)
  map.put("demo_last_error", Res.string.demo_last_error)
  map.put("demo_login", Res.string.demo_login)
  map.put("demo_next_retry", Res.string.demo_next_retry)
  map.put("demo_queue", Res.string.demo_queue)
  map.put("demo_reset", Res.string.demo_reset)
  map.put("demo_reset_done", Res.string.demo_reset_done)
  map.put("demo_slow", Res.string.demo_slow)
  map.put("demo_staff_fired", Res.string.demo_staff_fired)
  map.put("demo_staff_reply", Res.string.demo_staff_reply)
  map.put("demo_sub", Res.string.demo_sub)
  map.put("demo_tickets", Res.string.demo_tickets)
  map.put("demo_tickets_empty", Res.string.demo_tickets_empty)
  map.put("demo_tickets_mixed", Res.string.demo_tickets_mixed)
  map.put("demo_title", Res.string.demo_title)
  map.put("demo_two_factor", Res.string.demo_two_factor)
  // The map stores only the key and the instance. Which file is read, strings_update here, comes
  // from the ResourceItem inside the StringResource.
  map.put("demo_update", Res.string.demo_update)
  map.put("demo_update_section", Res.string.demo_update_section)
  map.put("demo_uploaded", Res.string.demo_uploaded)
  map.put("demo_uploads_fail", Res.string.demo_uploads_fail)
  map.put("detail_add_relay", Res.string.detail_add_relay)
  map.put("detail_address", Res.string.detail_address)
  map.put("detail_app_route", Res.string.detail_app_route)
  map.put("detail_auto_renew", Res.string.detail_auto_renew)
  map.put("detail_bandwidth", Res.string.detail_bandwidth)
  map.put("detail_changes_proxy", Res.string.detail_changes_proxy)
  map.put("detail_changes_recent", Res.string.detail_changes_recent)
  map.put("detail_changes_tunnel", Res.string.detail_changes_tunnel)
  map.put("detail_check", Res.string.detail_check)
  map.put("detail_check_sub_proxy", Res.string.detail_check_sub_proxy)
  map.put("detail_check_sub_tunnel", Res.string.detail_check_sub_tunnel)
  map.put("detail_conn", Res.string.detail_conn)
  map.put("detail_conn_sync", Res.string.detail_conn_sync)
  map.put("detail_connect", Res.string.detail_connect)
  map.put("detail_connecting", Res.string.detail_connecting)
  map.put("detail_copy_ip", Res.string.detail_copy_ip)
  map.put("detail_daily_limit", Res.string.detail_daily_limit)
  map.put("detail_disconnect", Res.string.detail_disconnect)
  map.put("detail_expires", Res.string.detail_expires)
  map.put("detail_expiry", Res.string.detail_expiry)
  map.put("detail_export", Res.string.detail_export)
  map.put("detail_export_sub", Res.string.detail_export_sub)
  map.put("detail_host_port", Res.string.detail_host_port)
  map.put("detail_ip_copied", Res.string.detail_ip_copied)
  map.put("detail_load_failed", Res.string.detail_load_failed)
  map.put("detail_manage_web", Res.string.detail_manage_web)
  map.put("detail_month_used", Res.string.detail_month_used)
  map.put("detail_more", Res.string.detail_more)
  map.put("detail_of_limit", Res.string.detail_of_limit)
  map.put("detail_off", Res.string.detail_off)
  map.put("detail_on", Res.string.detail_on)
  map.put("detail_percent", Res.string.detail_percent)
  map.put("detail_protocol", Res.string.detail_protocol)
  map.put("detail_protocol_value", Res.string.detail_protocol_value)
  map.put("detail_public", Res.string.detail_public)
  map.put("detail_refresh", Res.string.detail_refresh)
  map.put("detail_remaining", Res.string.detail_remaining)
  map.put("detail_site", Res.string.detail_site)
  map.put("detail_switch", Res.string.detail_switch)
  map.put("detail_ticket", Res.string.detail_ticket)
  map.put("detail_ticket_sub", Res.string.detail_ticket_sub)
  map.put("detail_today", Res.string.detail_today)
  map.put("detail_traffic", Res.string.detail_traffic)
  map.put("detail_traffic_and_expiry", Res.string.detail_traffic_and_expiry)
  map.put("detail_whitelist", Res.string.detail_whitelist)
  map.put("devices_kick", Res.string.devices_kick)
  map.put("devices_kick_text", Res.string.devices_kick_text)
  map.put("devices_kick_title", Res.string.devices_kick_title)
  map.put("devices_kicked", Res.string.devices_kicked)
  map.put("devices_last", Res.string.devices_last)
  map.put("devices_load_failed", Res.string.devices_load_failed)
  // Last of the 100 puts. The list follows the same alphabetical order as the accessors, which
  // keeps the two aligned so that a key added to one but not the other is easy to spot.
  map.put("devices_note", Res.string.devices_note)
}
