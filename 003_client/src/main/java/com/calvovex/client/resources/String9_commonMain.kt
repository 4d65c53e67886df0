/*
 * Declares one lazily built StringResource accessor per string key, plus a function that registers
 * all of them in a caller-supplied map under their bare key names. Each accessor holds a single
 * ResourceItem that names one of four .cvr files under the MD prefix, with a byte offset and
 * length inside that file. Because every accessor uses a lazy delegate, no StringResource exists
 * until its property is first read, either by UI code or by _collectCommonMainString9Resources,
 * which reads all 100 in key order. The file-wide opt-in lets these declarations use the library's
 * internal resource API without annotating each one.
 */
@file:OptIn(InternalResourceApi::class)

package com.calvovex.client.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

private const val MD: String = "composeResources/com.calvovex.client.resources/"

@delegate:ResourceContentHash(hash = -412684162)
internal val Res.string.step_em_ms: StringResource by lazy {
    // The first argument is the bare key prefixed with "string:". The second is the bare key, the
    // same one the map function uses. The set holds exactly one ResourceItem with an empty
    // qualifier set. Worked example: offset 9428 and length 34 cover bytes 9428 through 9461 of
    // strings_services.
    StringResource("string:step_em_ms", "step_em_ms", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 9428, 34),
    ))
}

@delegate:ResourceContentHash(hash = -540129245)
internal val Res.string.step_em_protocol: StringResource by lazy {
    // Offset 9463 equals 9428 + 34 + 1, the end of step_em_ms plus one byte that no item here
    // covers. Most neighbouring entries in strings_services follow the same arithmetic, which
    // gives a quick consistency check whenever an offset or length changes.
    StringResource("string:step_em_protocol", "step_em_protocol", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 9463, 36),
    ))
}

@delegate:ResourceContentHash(hash = 788733792)
internal val Res.string.step_em_site: StringResource by lazy {
    // Worked check: step_em_protocol ends at 9463 + 36 = 9499, and this item starts at 9500. The
    // next item, step_em_timeout, starts at 9500 + 40 + 1 = 9541.
    StringResource("string:step_em_site", "step_em_site", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 9500, 40),
    ))
}

@delegate:ResourceContentHash(hash = 1219377634)
internal val Res.string.step_em_timeout: StringResource by lazy {
    StringResource("string:step_em_timeout", "step_em_timeout", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 9541, 35),
    ))
}

@delegate:ResourceContentHash(hash = -734461672)
internal val Res.string.step_entry_done: StringResource by lazy {
    StringResource("string:step_entry_done", "step_entry_done", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 9577, 47),
    ))
}

@delegate:ResourceContentHash(hash = -1415754633)
internal val Res.string.step_entry_fail: StringResource by lazy {
    StringResource("string:step_entry_fail", "step_entry_fail", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 9625, 51),
    ))
}

@delegate:ResourceContentHash(hash = -623012212)
internal val Res.string.step_entry_wait: StringResource by lazy {
    // Worked check: step_entry_fail spans 9625 + 51 = 9676, so this item starts at 9677. It ends
    // at 9711, and step_exit_done follows at 9713.
    StringResource("string:step_entry_wait", "step_entry_wait", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 9677, 35),
    ))
}

@delegate:ResourceContentHash(hash = 955212924)
internal val Res.string.step_exit_done: StringResource by lazy {
    StringResource("string:step_exit_done", "step_exit_done", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 9713, 58),
    ))
}

@delegate:ResourceContentHash(hash = 2012064679)
internal val Res.string.step_exit_expect: StringResource by lazy {
    StringResource("string:step_exit_expect", "step_exit_expect", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 9772, 64),
    ))
}

@delegate:ResourceContentHash(hash = -485261431)
internal val Res.string.step_exit_fail: StringResource by lazy {
    StringResource("string:step_exit_fail", "step_exit_fail", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 9837, 50),
    ))
}

@delegate:ResourceContentHash(hash = 653255544)
internal val Res.string.step_exit_lookup: StringResource by lazy {
    StringResource("string:step_exit_lookup", "step_exit_lookup", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 9888, 52),
    ))
}

@delegate:ResourceContentHash(hash = -640621316)
internal val Res.string.step_exit_wait: StringResource by lazy {
    // Starts at 9941, right after step_exit_lookup (9888 + 52 + 1). Its range ends at 9982, and
    // the next byte range in the file belongs to step_hop_fail, not step_hop.
    StringResource("string:step_exit_wait", "step_exit_wait", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 9941, 42),
    ))
}

@delegate:ResourceContentHash(hash = -370277346)
internal val Res.string.step_hop: StringResource by lazy {
    // Offset 10046 places this item after step_hop_fail (9984 + 61 + 1 = 10046), although step_hop
    // sorts first by name. The byte layout of the .cvr file does not follow the key order used in
    // this file, so an offset cannot be inferred from a key's alphabetical position.
    StringResource("string:step_hop", "step_hop", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 10046, 44),
    ))
}

@delegate:ResourceContentHash(hash = 1933121955)
internal val Res.string.step_hop_fail: StringResource by lazy {
    // Starts at 9984, one byte past step_exit_wait (9941 + 42 = 9983). This makes it the entry
    // that follows step_exit_wait in the file, ahead of the shorter key step_hop.
    StringResource("string:step_hop_fail", "step_hop_fail", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 9984, 61),
    ))
}

@delegate:ResourceContentHash(hash = -2030548952)
internal val Res.string.step_hs: StringResource by lazy {
    // Same layout as step_hop: step_hs_fail occupies 10091 + 60 = 10151, so step_hs starts at
    // 10152. After its 39 bytes, step_pick_done resumes at 10192.
    StringResource("string:step_hs", "step_hs", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 10152, 39),
    ))
}

@delegate:ResourceContentHash(hash = -1174076059)
internal val Res.string.step_hs_fail: StringResource by lazy {
    StringResource("string:step_hs_fail", "step_hs_fail", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 10091, 60),
    ))
}

@delegate:ResourceContentHash(hash = -75507412)
internal val Res.string.step_pick_done: StringResource by lazy {
    StringResource("string:step_pick_done", "step_pick_done", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 10192, 74),
    ))
}

@delegate:ResourceContentHash(hash = -1678407753)
internal val Res.string.step_pick_fail: StringResource by lazy {
    // 98 bytes from 10267 end at 10364, one byte before step_pick_run at 10366. Lengthening this
    // entry without shifting every later offset in strings_services would make the ranges overlap.
    StringResource("string:step_pick_fail", "step_pick_fail", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 10267, 98),
    ))
}

@delegate:ResourceContentHash(hash = -339440410)
internal val Res.string.step_pick_run: StringResource by lazy {
    StringResource("string:step_pick_run", "step_pick_run", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 10366, 65),
    ))
}

@delegate:ResourceContentHash(hash = -1373269978)
internal val Res.string.step_pick_wait: StringResource by lazy {
    StringResource("string:step_pick_wait", "step_pick_wait", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 10432, 34),
    ))
}

@delegate:ResourceContentHash(hash = -829828560)
internal val Res.string.step_status_done: StringResource by lazy {
    StringResource("string:step_status_done", "step_status_done", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 10467, 48),
    ))
}

@delegate:ResourceContentHash(hash = -1602263354)
internal val Res.string.step_status_expired: StringResource by lazy {
    StringResource("string:step_status_expired", "step_status_expired", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 10516, 47),
    ))
}

@delegate:ResourceContentHash(hash = 1198981033)
internal val Res.string.step_status_no_network: StringResource by lazy {
    // The plain no_network entry sits last of its three variants. Worked check: _desktop covers
    // 10564 + 62, _ios starts at 10627 and covers 62 bytes, and this item starts at 10690.
    StringResource("string:step_status_no_network", "step_status_no_network", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 10690, 54),
    ))
}

@delegate:ResourceContentHash(hash = -1306716248)
internal val Res.string.step_status_no_network_desktop: StringResource by lazy {
    // All three no_network variants carry empty qualifier sets. The library's qualifier matching
    // therefore cannot pick among them, and which text appears depends only on which of the three
    // keys the caller reads.
    StringResource("string:step_status_no_network_desktop", "step_status_no_network_desktop", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 10564, 62),
    ))
}

@delegate:ResourceContentHash(hash = -477341874)
internal val Res.string.step_status_no_network_ios: StringResource by lazy {
    // The _ios variant has the same length, 62 bytes, as _desktop. It lies between _desktop and
    // the plain key in the file, not after the plain key as the name order would suggest.
    StringResource("string:step_status_no_network_ios", "step_status_no_network_ios", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 10627, 62),
    ))
}

@delegate:ResourceContentHash(hash = 1811438585)
internal val Res.string.step_status_paused: StringResource by lazy {
    StringResource("string:step_status_paused", "step_status_paused", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 10745, 46),
    ))
}

@delegate:ResourceContentHash(hash = -405646791)
internal val Res.string.step_status_run: StringResource by lazy {
    // Worked check: step_status_paused ends at 10745 + 46 = 10791, so this item starts at 10792.
    // It runs 59 bytes, and step_status_switch_off begins at 10852.
    StringResource("string:step_status_run", "step_status_run", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 10792, 59),
    ))
}

@delegate:ResourceContentHash(hash = 1405278514)
internal val Res.string.step_status_switch_off: StringResource by lazy {
    StringResource("string:step_status_switch_off", "step_status_switch_off", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 10852, 54),
    ))
}

@delegate:ResourceContentHash(hash = -1325033194)
internal val Res.string.step_status_traffic: StringResource by lazy {
    StringResource("string:step_status_traffic", "step_status_traffic", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 10907, 47),
    ))
}

@delegate:ResourceContentHash(hash = -528259740)
internal val Res.string.step_status_wait: StringResource by lazy {
    StringResource("string:step_status_wait", "step_status_wait", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 10955, 40),
    ))
}

@delegate:ResourceContentHash(hash = -1651213969)
internal val Res.string.svc_auto_renew: StringResource by lazy {
    StringResource("string:svc_auto_renew", "svc_auto_renew", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 10996, 46),
    ))
}

@delegate:ResourceContentHash(hash = -320702912)
internal val Res.string.svc_btn_connect: StringResource by lazy {
    // Starts at 11086, after svc_btn_connecting (11043 + 42 + 1). Here too the longer key precedes
    // the shorter one in the file.
    StringResource("string:svc_btn_connect", "svc_btn_connect", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 11086, 31),
    ))
}

@delegate:ResourceContentHash(hash = 1992877031)
internal val Res.string.svc_btn_connecting: StringResource by lazy {
    // Follows svc_auto_renew directly (10996 + 46 + 1 = 11043). It occupies 42 bytes before
    // svc_btn_connect.
    StringResource("string:svc_btn_connecting", "svc_btn_connecting", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 11043, 42),
    ))
}

@delegate:ResourceContentHash(hash = -1200817688)
internal val Res.string.svc_btn_detail: StringResource by lazy {
    StringResource("string:svc_btn_detail", "svc_btn_detail", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 11118, 30),
    ))
}

@delegate:ResourceContentHash(hash = -1028218124)
internal val Res.string.svc_btn_only: StringResource by lazy {
    StringResource("string:svc_btn_only", "svc_btn_only", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 11149, 32),
    ))
}

@delegate:ResourceContentHash(hash = -695718707)
internal val Res.string.svc_btn_switch: StringResource by lazy {
    StringResource("string:svc_btn_switch", "svc_btn_switch", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 11182, 34),
    ))
}

/**
 * Carries the same hash value as ticket_attach_report_sub. The two remain separate accessors with
 * different keys, files and byte ranges, and each reads only its own range.
 */
@delegate:ResourceContentHash(hash = -725192519)
internal val Res.string.svc_compact_foot: StringResource by lazy {
    StringResource("string:svc_compact_foot", "svc_compact_foot", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 11217, 40),
    ))
}

@delegate:ResourceContentHash(hash = -901120681)
internal val Res.string.svc_daily_limit: StringResource by lazy {
    StringResource("string:svc_daily_limit", "svc_daily_limit", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 11258, 43),
    ))
}

@delegate:ResourceContentHash(hash = -561894959)
internal val Res.string.svc_daily_used_up: StringResource by lazy {
    StringResource("string:svc_daily_used_up", "svc_daily_used_up", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 11302, 61),
    ))
}

@delegate:ResourceContentHash(hash = -1004475099)
internal val Res.string.svc_expired_on: StringResource by lazy {
    StringResource("string:svc_expired_on", "svc_expired_on", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 11364, 46),
    ))
}

@delegate:ResourceContentHash(hash = -932465339)
internal val Res.string.svc_expires: StringResource by lazy {
    StringResource("string:svc_expires", "svc_expires", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 11411, 35),
    ))
}

@delegate:ResourceContentHash(hash = 1932668395)
internal val Res.string.svc_month: StringResource by lazy {
    // svc_month is placed after both longer keys: svc_month_used covers 11447 to 11492 and
    // svc_monthly_reset covers 11494 to 11542. That puts this item at 11544.
    StringResource("string:svc_month", "svc_month", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 11544, 33),
    ))
}

@delegate:ResourceContentHash(hash = -1579239992)
internal val Res.string.svc_month_used: StringResource by lazy {
    // The month group is laid out in the order used, monthly_reset, month. Their offsets are
    // 11447, 11494 and 11544.
    StringResource("string:svc_month_used", "svc_month_used", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 11447, 46),
    ))
}

@delegate:ResourceContentHash(hash = -100745809)
internal val Res.string.svc_monthly_reset: StringResource by lazy {
    StringResource("string:svc_monthly_reset", "svc_monthly_reset", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 11494, 49),
    ))
}

@delegate:ResourceContentHash(hash = -2099304755)
internal val Res.string.svc_no_reset: StringResource by lazy {
    // Starts at 11578 = 11544 + 33 + 1, right after svc_month. This confirms that the month group
    // ends there.
    StringResource("string:svc_no_reset", "svc_no_reset", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 11578, 40),
    ))
}

@delegate:ResourceContentHash(hash = -1418148288)
internal val Res.string.svc_resume_la: StringResource by lazy {
    StringResource("string:svc_resume_la", "svc_resume_la", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 11619, 69),
    ))
}

@delegate:ResourceContentHash(hash = -735588122)
internal val Res.string.svc_sub_proxy: StringResource by lazy {
    StringResource("string:svc_sub_proxy", "svc_sub_proxy", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 11689, 45),
    ))
}

@delegate:ResourceContentHash(hash = -1737093055)
internal val Res.string.svc_sub_tunnel: StringResource by lazy {
    StringResource("string:svc_sub_tunnel", "svc_sub_tunnel", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 11735, 54),
    ))
}

@delegate:ResourceContentHash(hash = 872769754)
internal val Res.string.svc_today: StringResource by lazy {
    StringResource("string:svc_today", "svc_today", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 11790, 33),
    ))
}

@delegate:ResourceContentHash(hash = -633485113)
internal val Res.string.svc_unlimited: StringResource by lazy {
    StringResource("string:svc_unlimited", "svc_unlimited", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 11824, 41),
    ))
}

@delegate:ResourceContentHash(hash = -377667064)
internal val Res.string.svc_used_of: StringResource by lazy {
    StringResource("string:svc_used_of", "svc_used_of", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 11866, 35),
    ))
}

@delegate:ResourceContentHash(hash = -429669217)
internal val Res.string.tab_config: StringResource by lazy {
    // This is the first accessor that points at strings.commonMain.cvr. Offsets are relative to
    // each item's own file, so they restart low here at 515 instead of continuing from the 11000
    // range of strings_services.
    StringResource("string:tab_config", "tab_config", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 515, 26),
    ))
}

@delegate:ResourceContentHash(hash = 691751031)
internal val Res.string.tab_me: StringResource by lazy {
    StringResource("string:tab_me", "tab_me", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 542, 22),
    ))
}

/**
 * Shares its hash value with ticket_cell_service, whose item lies in strings_tickets at 1527. The
 * map keys them by name, so both are kept.
 */
@delegate:ResourceContentHash(hash = 2033661675)
internal val Res.string.tab_services: StringResource by lazy {
    StringResource("string:tab_services", "tab_services", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 565, 28),
    ))
}

@delegate:ResourceContentHash(hash = 1948632668)
internal val Res.string.tab_tickets: StringResource by lazy {
    StringResource("string:tab_tickets", "tab_tickets", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 594, 27),
    ))
}

@delegate:ResourceContentHash(hash = -1772117617)
internal val Res.string.tfa_code_desc: StringResource by lazy {
    // This is the first accessor for strings_auth.commonMain.cvr, and its offsets again count from
    // that file's start. Worked check: 2039 + 41 + 1 = 2081, where tfa_hint begins.
    StringResource("string:tfa_code_desc", "tfa_code_desc", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 2039, 41),
    ))
}

@delegate:ResourceContentHash(hash = -486768765)
internal val Res.string.tfa_hint: StringResource by lazy {
    StringResource("string:tfa_hint", "tfa_hint", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 2081, 96),
    ))
}

@delegate:ResourceContentHash(hash = -103213341)
internal val Res.string.tfa_lead: StringResource by lazy {
    StringResource("string:tfa_lead", "tfa_lead", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 2178, 92),
    ))
}

@delegate:ResourceContentHash(hash = -836978597)
internal val Res.string.tfa_note: StringResource by lazy {
    // The plain tfa_note comes after its platform variants: _desktop covers 2271 + 164 and _ios
    // covers 2436 + 176. That gives 2613 here. Its 172 bytes end at 2784, and tfa_recovery_label
    // starts at 2786.
    StringResource("string:tfa_note", "tfa_note", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 2613, 172),
    ))
}

@delegate:ResourceContentHash(hash = -761521019)
internal val Res.string.tfa_note_desktop: StringResource by lazy {
    // As with the no_network strings, the desktop, ios and plain notes differ only by key, since
    // each has an empty qualifier set. Selecting one is left to the reading code.
    StringResource("string:tfa_note_desktop", "tfa_note_desktop", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 2271, 164),
    ))
}

@delegate:ResourceContentHash(hash = -1616480058)
internal val Res.string.tfa_note_ios: StringResource by lazy {
    StringResource("string:tfa_note_ios", "tfa_note_ios", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 2436, 176),
    ))
}

@delegate:ResourceContentHash(hash = -700337469)
internal val Res.string.tfa_recovery_label: StringResource by lazy {
    StringResource("string:tfa_recovery_label", "tfa_recovery_label", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 2786, 38),
    ))
}

@delegate:ResourceContentHash(hash = 1407903193)
internal val Res.string.tfa_recovery_lead: StringResource by lazy {
    StringResource("string:tfa_recovery_lead", "tfa_recovery_lead", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 2825, 105),
    ))
}

@delegate:ResourceContentHash(hash = 1877376191)
internal val Res.string.tfa_recovery_placeholder: StringResource by lazy {
    StringResource("string:tfa_recovery_placeholder", "tfa_recovery_placeholder", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 2931, 44),
    ))
}

@delegate:ResourceContentHash(hash = -375113440)
internal val Res.string.tfa_submit: StringResource by lazy {
    StringResource("string:tfa_submit", "tfa_submit", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 2976, 38),
    ))
}

@delegate:ResourceContentHash(hash = 48839330)
internal val Res.string.tfa_title: StringResource by lazy {
    StringResource("string:tfa_title", "tfa_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 3015, 33),
    ))
}

@delegate:ResourceContentHash(hash = 517284874)
internal val Res.string.tfa_use_code: StringResource by lazy {
    StringResource("string:tfa_use_code", "tfa_use_code", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 3049, 44),
    ))
}

@delegate:ResourceContentHash(hash = 1497294810)
internal val Res.string.tfa_use_recovery: StringResource by lazy {
    StringResource("string:tfa_use_recovery", "tfa_use_recovery", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 3094, 48),
    ))
}

@delegate:ResourceContentHash(hash = 1079386288)
internal val Res.string.ticket_attach_cd: StringResource by lazy {
    // This is the first accessor for strings_tickets.commonMain.cvr, starting at 1176. Its hash
    // equals that of ticket_new_attachments, but the keys and ranges differ: 1176 + 32 here
    // against 2259 + 38 there.
    StringResource("string:ticket_attach_cd", "ticket_attach_cd", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 1176, 32),
    ))
}

@delegate:ResourceContentHash(hash = -1106940548)
internal val Res.string.ticket_attach_report_local: StringResource by lazy {
    StringResource("string:ticket_attach_report_local", "ticket_attach_report_local", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 1209, 50),
    ))
}

@delegate:ResourceContentHash(hash = -725192519)
internal val Res.string.ticket_attach_report_sub: StringResource by lazy {
    StringResource("string:ticket_attach_report_sub", "ticket_attach_report_sub", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 1260, 48),
    ))
}

@delegate:ResourceContentHash(hash = 331143110)
internal val Res.string.ticket_attach_shots: StringResource by lazy {
    StringResource("string:ticket_attach_shots", "ticket_attach_shots", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 1357, 43),
    ))
}

@delegate:ResourceContentHash(hash = 442289939)
internal val Res.string.ticket_attach_shots_sub: StringResource by lazy {
    // The _sub entry sits before ticket_attach_shots: 1260 + 48 + 1 = 1309 for this item, and 1309
    // + 47 + 1 = 1357 for the shorter key.
    StringResource("string:ticket_attach_shots_sub", "ticket_attach_shots_sub", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 1309, 47),
    ))
}

@delegate:ResourceContentHash(hash = 1079385941)
internal val Res.string.ticket_attach_title: StringResource by lazy {
    StringResource("string:ticket_attach_title", "ticket_attach_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 1401, 35),
    ))
}

@delegate:ResourceContentHash(hash = 1380247205)
internal val Res.string.ticket_category_other: StringResource by lazy {
    StringResource("string:ticket_category_other", "ticket_category_other", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 1437, 45),
    ))
}

@delegate:ResourceContentHash(hash = -11944248)
internal val Res.string.ticket_cell_created: StringResource by lazy {
    StringResource("string:ticket_cell_created", "ticket_cell_created", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 1483, 43),
    ))
}

/**
 * Same hash value as tab_services, which lives in a different file. Only the key and the
 * ResourceItem decide what text this accessor yields.
 */
@delegate:ResourceContentHash(hash = 2033661675)
internal val Res.string.ticket_cell_service: StringResource by lazy {
    StringResource("string:ticket_cell_service", "ticket_cell_service", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 1527, 35),
    ))
}

@delegate:ResourceContentHash(hash = 457235742)
internal val Res.string.ticket_closed_new: StringResource by lazy {
    StringResource("string:ticket_closed_new", "ticket_closed_new", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 1563, 45),
    ))
}

@delegate:ResourceContentHash(hash = -524503806)
internal val Res.string.ticket_closed_note: StringResource by lazy {
    StringResource("string:ticket_closed_note", "ticket_closed_note", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 1609, 98),
    ))
}

@delegate:ResourceContentHash(hash = -86054916)
internal val Res.string.ticket_copy_number: StringResource by lazy {
    StringResource("string:ticket_copy_number", "ticket_copy_number", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 1708, 50),
    ))
}

@delegate:ResourceContentHash(hash = 564262467)
internal val Res.string.ticket_image_n: StringResource by lazy {
    StringResource("string:ticket_image_n", "ticket_image_n", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 1759, 38),
    ))
}

@delegate:ResourceContentHash(hash = 1440658252)
internal val Res.string.ticket_load_failed: StringResource by lazy {
    StringResource("string:ticket_load_failed", "ticket_load_failed", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 1798, 46),
    ))
}

@delegate:ResourceContentHash(hash = 1688931)
internal val Res.string.ticket_me: StringResource by lazy {
    StringResource("string:ticket_me", "ticket_me", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 1845, 21),
    ))
}

@delegate:ResourceContentHash(hash = 1891446192)
internal val Res.string.ticket_more_cd: StringResource by lazy {
    StringResource("string:ticket_more_cd", "ticket_more_cd", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 1867, 30),
    ))
}

@delegate:ResourceContentHash(hash = -1981161399)
internal val Res.string.ticket_moved: StringResource by lazy {
    // ticket_moved_tail precedes this item (1898 + 93 + 1 = 1992). At 140 bytes, this item ends at
    // 2131, and ticket_new_add_shots starts at 2133.
    StringResource("string:ticket_moved", "ticket_moved", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 1992, 140),
    ))
}

@delegate:ResourceContentHash(hash = 1546018986)
internal val Res.string.ticket_moved_tail: StringResource by lazy {
    StringResource("string:ticket_moved_tail", "ticket_moved_tail", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 1898, 93),
    ))
}

@delegate:ResourceContentHash(hash = -1575540998)
internal val Res.string.ticket_new_add_shots: StringResource by lazy {
    StringResource("string:ticket_new_add_shots", "ticket_new_add_shots", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 2133, 68),
    ))
}

@delegate:ResourceContentHash(hash = -1706288746)
internal val Res.string.ticket_new_attach_report: StringResource by lazy {
    StringResource("string:ticket_new_attach_report", "ticket_new_attach_report", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 2202, 56),
    ))
}

@delegate:ResourceContentHash(hash = 1079386288)
internal val Res.string.ticket_new_attachments: StringResource by lazy {
    StringResource("string:ticket_new_attachments", "ticket_new_attachments", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 2259, 38),
    ))
}

@delegate:ResourceContentHash(hash = -1598568359)
internal val Res.string.ticket_new_content: StringResource by lazy {
    StringResource("string:ticket_new_content", "ticket_new_content", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 2298, 42),
    ))
}

@delegate:ResourceContentHash(hash = -1837555315)
internal val Res.string.ticket_new_done: StringResource by lazy {
    StringResource("string:ticket_new_done", "ticket_new_done", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 2341, 55),
    ))
}

@delegate:ResourceContentHash(hash = 999306450)
internal val Res.string.ticket_new_err_content: StringResource by lazy {
    StringResource("string:ticket_new_err_content", "ticket_new_err_content", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 2397, 62),
    ))
}

@delegate:ResourceContentHash(hash = -237092270)
internal val Res.string.ticket_new_more_shots: StringResource by lazy {
    StringResource("string:ticket_new_more_shots", "ticket_new_more_shots", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 2460, 65),
    ))
}

@delegate:ResourceContentHash(hash = -1239982956)
internal val Res.string.ticket_new_note: StringResource by lazy {
    // At 207 bytes, this is the longest range in the file, covering 2526 to 2732.
    // ticket_new_pick_service follows at 2734.
    StringResource("string:ticket_new_note", "ticket_new_note", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 2526, 207),
    ))
}

@delegate:ResourceContentHash(hash = -1489834123)
internal val Res.string.ticket_new_pick_service: StringResource by lazy {
    StringResource("string:ticket_new_pick_service", "ticket_new_pick_service", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 2734, 43),
    ))
}

@delegate:ResourceContentHash(hash = -688295815)
internal val Res.string.ticket_new_problem: StringResource by lazy {
    StringResource("string:ticket_new_problem", "ticket_new_problem", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 2778, 50),
    ))
}

@delegate:ResourceContentHash(hash = 1217072312)
internal val Res.string.ticket_new_report_attached: StringResource by lazy {
    StringResource("string:ticket_new_report_attached", "ticket_new_report_attached", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 2829, 94),
    ))
}

@delegate:ResourceContentHash(hash = -1051522150)
internal val Res.string.ticket_new_report_pending: StringResource by lazy {
    StringResource("string:ticket_new_report_pending", "ticket_new_report_pending", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 2924, 81),
    ))
}

@delegate:ResourceContentHash(hash = -1988866698)
internal val Res.string.ticket_new_report_remove_cd: StringResource by lazy {
    StringResource("string:ticket_new_report_remove_cd", "ticket_new_report_remove_cd", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 3006, 59),
    ))
}

@delegate:ResourceContentHash(hash = -819767850)
internal val Res.string.ticket_new_report_with_site: StringResource by lazy {
    // Last accessor in the file. Its range ends at 3066 + 111 - 1 = 3176, following
    // ticket_new_report_remove_cd (3006 + 59 + 1 = 3066).
    StringResource("string:ticket_new_report_with_site", "ticket_new_report_with_site", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 3066, 111),
    ))
}

/**
 * Adds every accessor in this file to the caller's map, keyed by the same bare name passed as each
 * StringResource's second argument. The annotation means callers must opt in to the internal
 * resource API. Entries already in the map under one of these keys are replaced.
 */
@InternalResourceApi
internal fun _collectCommonMainString9Resources(map: MutableMap<String, StringResource>) {
    // Reading the property here runs its lazy initializer if nothing has read it yet. As a result,
    // one call to this function creates all 100 StringResource objects in the file.
    map.put("step_em_ms", Res.string.step_em_ms)
    map.put("step_em_protocol", Res.string.step_em_protocol)
    map.put("step_em_site", Res.string.step_em_site)
    map.put("step_em_timeout", Res.string.step_em_timeout)
    map.put("step_entry_done", Res.string.step_entry_done)
    map.put("step_entry_fail", Res.string.step_entry_fail)
    map.put("step_entry_wait", Res.string.step_entry_wait)
    map.put("step_exit_done", Res.string.step_exit_done)
    map.put("step_exit_expect", Res.string.step_exit_expect)
    map.put("step_exit_fail", Res.string.step_exit_fail)
    map.put("step_exit_lookup", Res.string.step_exit_lookup)
    map.put("step_exit_wait", Res.string.step_exit_wait)
    map.put("step_hop", Res.string.step_hop)
    map.put("step_hop_fail", Res.string.step_hop_fail)
    map.put("step_hs", Res.string.step_hs)
    map.put("step_hs_fail", Res.string.step_hs_fail)
    map.put("step_pick_done", Res.string.step_pick_done)
    map.put("step_pick_fail", Res.string.step_pick_fail)
    map.put("step_pick_run", Res.string.step_pick_run)
    map.put("step_pick_wait", Res.string.step_pick_wait)
    map.put("step_status_done", Res.string.step_status_done)
    map.put("step_status_expired", Res.string.step_status_expired)
    // The three no_network keys map to three distinct objects, so a lookup must use the exact
    // variant key. No fallback between them happens in this map.
    map.put("step_status_no_network", Res.string.step_status_no_network)
    map.put("step_status_no_network_desktop", Res.string.step_status_no_network_desktop)
    map.put("step_status_no_network_ios", Res.string.step_status_no_network_ios)
    map.put("step_status_paused", Res.string.step_status_paused)
    map.put("step_status_run", Res.string.step_status_run)
    map.put("step_status_switch_off", Res.string.step_status_switch_off)
    map.put("step_status_traffic", Res.string.step_status_traffic)
    map.put("step_status_wait", Res.string.step_status_wait)
    map.put("svc_auto_renew", Res.string.svc_auto_renew)
    map.put("svc_btn_connect", Res.string.svc_btn_connect)
    map.put("svc_btn_connecting", Res.string.svc_btn_connecting)
    map.put("svc_btn_detail", Res.string.svc_btn_detail)
    map.put("svc_btn_only", Res.string.svc_btn_only)
    map.put("svc_btn_switch", Res.string.svc_btn_switch)
    map.put("svc_compact_foot", Res.string.svc_compact_foot)
    map.put("svc_daily_limit", Res.string.svc_daily_limit)
    map.put("svc_daily_used_up", Res.string.svc_daily_used_up)
    map.put("svc_expired_on", Res.string.svc_expired_on)
    map.put("svc_expires", Res.string.svc_expires)
    map.put("svc_month", Res.string.svc_month)
    map.put("svc_month_used", Res.string.svc_month_used)
    map.put("svc_monthly_reset", Res.string.svc_monthly_reset)
    map.put("svc_no_reset", Res.string.svc_no_reset)
    map.put("svc_resume_la", Res.string.svc_resume_la)
    map.put("svc_sub_proxy", Res.string.svc_sub_proxy)
    map.put("svc_sub_tunnel", Res.string.svc_sub_tunnel)
    map.put("svc_today", Res.string.svc_today)
    map.put("svc_unlimited", Res.string.svc_unlimited)
    map.put("svc_used_of", Res.string.svc_used_of)
    // The map records no file name. Entries from strings.commonMain, strings_services,
    // strings_auth and strings_tickets are distinguished only by their key names.
    map.put("tab_config", Res.string.tab_config)
    map.put("tab_me", Res.string.tab_me)
    map.put("tab_services", Res.string.tab_services)
    map.put("tab_tickets", Res.string.tab_tickets)
    map.put("tfa_code_desc", Res.string.tfa_code_desc)
    map.put("tfa_hint", Res.string.tfa_hint)
    map.put("tfa_lead", Res.string.tfa_lead)
    map.put("tfa_note", Res.string.tfa_note)
    map.put("tfa_note_desktop", Res.string.tfa_note_desktop)
    map.put("tfa_note_ios", Res.string.tfa_note_ios)
    map.put("tfa_recovery_label", Res.string.tfa_recovery_label)
    map.put("tfa_recovery_lead", Res.string.tfa_recovery_lead)
    map.put("tfa_recovery_placeholder", Res.string.tfa_recovery_placeholder)
    map.put("tfa_submit", Res.string.tfa_submit)
    map.put("tfa_title", Res.string.tfa_title)
    map.put("tfa_use_code", Res.string.tfa_use_code)
    map.put("tfa_use_recovery", Res.string.tfa_use_recovery)
    // Equal hash values do not merge entries here: this key and ticket_new_attachments at a later
    // put get separate map slots.
    map.put("ticket_attach_cd", Res.string.ticket_attach_cd)
    map.put("ticket_attach_report_local", Res.string.ticket_attach_report_local)
    map.put("ticket_attach_report_sub", Res.string.ticket_attach_report_sub)
    map.put("ticket_attach_shots", Res.string.ticket_attach_shots)
    map.put("ticket_attach_shots_sub", Res.string.ticket_attach_shots_sub)
    map.put("ticket_attach_title", Res.string.ticket_attach_title)
    map.put("ticket_category_other", Res.string.ticket_category_other)
    map.put("ticket_cell_created", Res.string.ticket_cell_created)
    map.put("ticket_cell_service", Res.string.ticket_cell_service)
    map.put("ticket_closed_new", Res.string.ticket_closed_new)
    map.put("ticket_closed_note", Res.string.ticket_closed_note)
    map.put("ticket_copy_number", Res.string.ticket_copy_number)
    map.put("ticket_image_n", Res.string.ticket_image_n)
    map.put("ticket_load_failed", Res.string.ticket_load_failed)
    map.put("ticket_me", Res.string.ticket_me)
    map.put("ticket_more_cd", Res.string.ticket_more_cd)
    map.put("ticket_moved", Res.string.ticket_moved)
    map.put("ticket_moved_tail", Res.string.ticket_moved_tail)
    map.put("ticket_new_add_shots", Res.string.ticket_new_add_shots)
    map.put("ticket_new_attach_report", Res.string.ticket_new_attach_report)
    // Separate slot from ticket_attach_cd despite the shared hash value. Both StringResource
    // objects stay reachable by name.
    map.put("ticket_new_attachments", Res.string.ticket_new_attachments)
    map.put("ticket_new_content", Res.string.ticket_new_content)
    map.put("ticket_new_done", Res.string.ticket_new_done)
    map.put("ticket_new_err_content", Res.string.ticket_new_err_content)
    map.put("ticket_new_more_shots", Res.string.ticket_new_more_shots)
    map.put("ticket_new_note", Res.string.ticket_new_note)
    map.put("ticket_new_pick_service", Res.string.ticket_new_pick_service)
    map.put("ticket_new_problem", Res.string.ticket_new_problem)
    map.put("ticket_new_report_attached", Res.string.ticket_new_report_attached)
    map.put("ticket_new_report_pending", Res.string.ticket_new_report_pending)
    map.put("ticket_new_report_remove_cd", Res.string.ticket_new_report_remove_cd)
    // Final put. An accessor added above without a matching put here can still be read as a
    // property but is absent from the map, so any lookup by name through the map will miss it.
    map.put("ticket_new_report_with_site", Res.string.ticket_new_report_with_site)
}
