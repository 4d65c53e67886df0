/*
 * Declares string resources as lazily built extension properties on Res.string, each of which
 * points at one byte range inside a .cvr file found under the path prefix held in MD. Every
 * StringResource carries an id of the form "string:" plus its key, the key itself, and exactly one
 * ResourceItem whose qualifier set is empty, so no locale, theme or density variant exists for
 * these entries here. Nothing is read from disk at this point: each item records only a file path,
 * a byte offset and a byte length, which the Compose resources library later uses when it loads
 * the text. _collectCommonMainString8Resources registers every property under its key in a map the
 * caller supplies. Reading each property there also forces its lazy construction.
 */
package com.calvovex.client.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * MD is the shared path prefix, so "${MD}values/strings_diag.commonMain.cvr" expands to
 * composeResources/com.calvovex.client.resources/values/strings_diag.commonMain.cvr. Because MD is
 * private, only this file uses it, and a change to the prefix moves every path below at once.
 */
private const val MD = "composeResources/com.calvovex.client.resources/"
/**
 * ResourceItem takes qualifiers, path, byte offset and byte length in that order. Offset 143 with
 * length 24 covers bytes 143 through 166 of strings_diag. The lazy delegate builds this
 * StringResource on the first read and returns the same instance on every later read.
 */
@ResourceContentHash(hash = -138624174)
internal val Res.string.net_wifi: StringResource by lazy {
      StringResource("string:net_wifi", "net_wifi", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diag.commonMain.cvr", 143, 24)))
}

/**
 * Bytes 5902–5935 of strings_me. The next entry starts at 5937, so adjacent ranges in one file do
 * not overlap, and byte 5936 lies outside both.
 */
@ResourceContentHash(hash = 407869252)
internal val Res.string.notices_active: StringResource by lazy {
      StringResource("string:notices_active", "notices_active", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 5902, 34)))
}

/**
 * Offset 5937 plus length 32 gives an end of 5968. notices_empty then starts two bytes later at
 * 5970.
 */
@ResourceContentHash(hash = -1206173199)
internal val Res.string.notices_done: StringResource by lazy {
      StringResource("string:notices_done", "notices_done", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 5937, 32)))
}

/**
 * Reads 45 bytes from offset 5970, so it ends at byte 6014 of strings_me.
 */
@ResourceContentHash(hash = -172651318)
internal val Res.string.notices_empty: StringResource by lazy {
      StringResource("string:notices_empty", "notices_empty", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 5970, 45)))
}

/**
 * Last strings_me entry declared here, covering bytes 6016–6052. All four notices_ entries sit in
 * one contiguous run of that file.
 */
@ResourceContentHash(hash = 1560256276)
internal val Res.string.notices_title: StringResource by lazy {
      StringResource("string:notices_title", "notices_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 6016, 37)))
}

/**
 * First strings_update entry here: offset 98 and length 49 give bytes 98–146. The id
 * "string:notify_channel_expiry" is the key with the "string:" type prefix put in front.
 */
@ResourceContentHash(hash = 409801827)
internal val Res.string.notify_channel_expiry: StringResource by lazy {
      StringResource("string:notify_channel_expiry", "notify_channel_expiry", setOf(
        ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 98, 49)))
}

/**
 * Bytes 148–196. The length is 49, the same as notify_channel_expiry, but the two ranges are
 * separate and do not share bytes.
 */
@ResourceContentHash(hash = -2136220488)
internal val Res.string.notify_channel_notice: StringResource by lazy {
      StringResource("string:notify_channel_notice", "notify_channel_notice", setOf(
        ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 148, 49)))
}

/**
 * Bytes 198–242 of strings_update.
 */
@ResourceContentHash(hash = -1653170664)
internal val Res.string.notify_channel_ticket: StringResource by lazy {
      StringResource("string:notify_channel_ticket", "notify_channel_ticket", setOf(
        ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 198, 45)))
}

/**
 * Bytes 244–289. It is the only channel entry here with length 46.
 */
@ResourceContentHash(hash = -808943829)
internal val Res.string.notify_channel_traffic: StringResource by lazy {
      StringResource("string:notify_channel_traffic", "notify_channel_traffic", setOf(
        ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 244, 46)))
}

/**
 * Bytes 291–331, which closes the run of five notify_channel_ entries.
 */
@ResourceContentHash(hash = 905573729)
internal val Res.string.notify_channel_update: StringResource by lazy {
      StringResource("string:notify_channel_update", "notify_channel_update", setOf(
        ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 291, 41)))
}

/**
 * Sits at bytes 421–494, after notify_expiry_body_auto at 333–419. Byte order inside a .cvr
 * therefore does not follow the declaration order here, and an offset cannot be inferred from a
 * neighbouring declaration.
 */
@ResourceContentHash(hash = -1244982069)
internal val Res.string.notify_expiry_body: StringResource by lazy {
      StringResource("string:notify_expiry_body", "notify_expiry_body", setOf(
        ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 421, 74)))
}

/**
 * Bytes 333–419. The file places it before notify_expiry_body even though it is declared after it
 * here.
 */
@ResourceContentHash(hash = 1919531621)
internal val Res.string.notify_expiry_body_auto: StringResource by lazy {
      StringResource("string:notify_expiry_body_auto", "notify_expiry_body_auto", setOf(
        ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 333, 87)))
}

/**
 * Bytes 496–557 of strings_update.
 */
@ResourceContentHash(hash = -1484334867)
internal val Res.string.notify_expiry_days: StringResource by lazy {
      StringResource("string:notify_expiry_days", "notify_expiry_days", setOf(
        ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 496, 62)))
}

/**
 * Bytes 559–609 of strings_update.
 */
@ResourceContentHash(hash = 1156565228)
internal val Res.string.notify_expiry_today: StringResource by lazy {
      StringResource("string:notify_expiry_today", "notify_expiry_today", setOf(
        ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 559, 51)))
}

/**
 * Bytes 611–669 of strings_update.
 */
@ResourceContentHash(hash = -2101307702)
internal val Res.string.notify_ticket_title: StringResource by lazy {
      StringResource("string:notify_ticket_title", "notify_ticket_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 611, 59)))
}

/**
 * Bytes 733–779. notify_traffic_body_plain occupies the earlier range 671–731, so this is a second
 * case where the file order differs from the declaration order.
 */
@ResourceContentHash(hash = -1411482282)
internal val Res.string.notify_traffic_body: StringResource by lazy {
      StringResource("string:notify_traffic_body", "notify_traffic_body", setOf(
        ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 733, 47)))
}

/**
 * Bytes 671–731. These are read from a lower offset than notify_traffic_body even though this
 * entry is declared later.
 */
@ResourceContentHash(hash = -1118287530)
internal val Res.string.notify_traffic_body_plain: StringResource by lazy {
      StringResource("string:notify_traffic_body_plain", "notify_traffic_body_plain", setOf(
        ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 671, 61)))
}

/**
 * Bytes 781–840 of strings_update.
 */
@ResourceContentHash(hash = -1046028666)
internal val Res.string.notify_traffic_title: StringResource by lazy {
      StringResource("string:notify_traffic_title", "notify_traffic_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 781, 60)))
}

/**
 * Last strings_update entry here, covering bytes 842–887.
 */
@ResourceContentHash(hash = -561617664)
internal val Res.string.notify_update_body: StringResource by lazy {
      StringResource("string:notify_update_body", "notify_update_body", setOf(
        ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 842, 46)))
}

/**
 * First strings_services entry here: 138 bytes from offset 5816 reach byte 5953.
 */
@ResourceContentHash(hash = 495102707)
internal val Res.string.other_vpn_note: StringResource by lazy {
      StringResource("string:other_vpn_note", "other_vpn_note", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 5816, 138)))
}

/**
 * First strings_auth entry here, covering bytes 1393–1455.
 */
@ResourceContentHash(hash = 1299926560)
internal val Res.string.passkey_account: StringResource by lazy {
      StringResource("string:passkey_account", "passkey_account", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 1393, 63)))
}

/**
 * Bytes 1457–1488 of strings_auth.
 */
@ResourceContentHash(hash = -1394404356)
internal val Res.string.passkey_continue: StringResource by lazy {
      StringResource("string:passkey_continue", "passkey_continue", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 1457, 32)))
}

/**
 * Bytes 1828–1987. The file places it after both its _desktop and _ios variants.
 */
@ResourceContentHash(hash = -589556719)
internal val Res.string.passkey_text: StringResource by lazy {
      StringResource("string:passkey_text", "passkey_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 1828, 160)))
}

/**
 * Bytes 1490–1657. Like passkey_text and passkey_text_ios, it is a distinct key with an empty
 * qualifier set, so nothing here picks among the three; a caller chooses one by key.
 */
@ResourceContentHash(hash = -688756976)
internal val Res.string.passkey_text_desktop: StringResource by lazy {
      StringResource("string:passkey_text_desktop", "passkey_text_desktop", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 1490, 168)))
}

/**
 * Bytes 1659–1826. Its length of 168 matches passkey_text_desktop, but the ranges are separate.
 */
@ResourceContentHash(hash = 764597884)
internal val Res.string.passkey_text_ios: StringResource by lazy {
      StringResource("string:passkey_text_ios", "passkey_text_ios", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 1659, 168)))
}

/**
 * Last strings_auth entry here, covering bytes 1989–2037.
 */
@ResourceContentHash(hash = -1791825312)
internal val Res.string.passkey_title: StringResource by lazy {
      StringResource("string:passkey_title", "passkey_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 1989, 49)))
}

/**
 * Bytes 5955–5988 of strings_services.
 */
@ResourceContentHash(hash = 1939782564)
internal val Res.string.pend_apply: StringResource by lazy {
      StringResource("string:pend_apply", "pend_apply", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 5955, 34)))
}

/**
 * Bytes 6033–6104. It follows pend_cap_short in the file although it is declared before it.
 */
@ResourceContentHash(hash = -1507530921)
internal val Res.string.pend_cap: StringResource by lazy {
      StringResource("string:pend_cap", "pend_cap", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 6033, 72)))
}

/**
 * Bytes 5990–6031 of strings_services.
 */
@ResourceContentHash(hash = 448889737)
internal val Res.string.pend_cap_short: StringResource by lazy {
      StringResource("string:pend_cap_short", "pend_cap_short", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 5990, 42)))
}

/**
 * Bytes 6106–6249, a span of 144 bytes.
 */
@ResourceContentHash(hash = -1468548098)
internal val Res.string.pend_text_failed: StringResource by lazy {
      StringResource("string:pend_text_failed", "pend_text_failed", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 6106, 144)))
}

/**
 * Bytes 6687–6893. This plain variant comes after the _desktop and _ios ranges in the file.
 */
@ResourceContentHash(hash = 1359195549)
internal val Res.string.pend_text_power: StringResource by lazy {
      StringResource("string:pend_text_power", "pend_text_power", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 6687, 207)))
}

/**
 * Bytes 6251–6465 of strings_services.
 */
@ResourceContentHash(hash = 875480711)
internal val Res.string.pend_text_power_desktop: StringResource by lazy {
      StringResource("string:pend_text_power_desktop", "pend_text_power_desktop", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 6251, 215)))
}

/**
 * Bytes 6467–6685, the longest range declared in this file at 219 bytes.
 */
@ResourceContentHash(hash = -1769620080)
internal val Res.string.pend_text_power_ios: StringResource by lazy {
      StringResource("string:pend_text_power_ios", "pend_text_power_ios", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 6467, 219)))
}

/**
 * Bytes 6895–6964 of strings_services.
 */
@ResourceContentHash(hash = 1706986424)
internal val Res.string.pend_title: StringResource by lazy {
      StringResource("string:pend_title", "pend_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 6895, 70)))
}

/**
 * Bytes 6966–6988, one of the shortest ranges here at 23 bytes.
 */
@ResourceContentHash(hash = -563179775)
internal val Res.string.percent: StringResource by lazy {
      StringResource("string:percent", "percent", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 6966, 23)))
}

/**
 * Bytes 6990–7016. The pill_ entries that follow run contiguously through byte 7301.
 */
@ResourceContentHash(hash = 914362572)
internal val Res.string.pill_active: StringResource by lazy {
      StringResource("string:pill_active", "pill_active", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 6990, 27)))
}

/**
 * Bytes 7018–7060 of strings_services.
 */
@ResourceContentHash(hash = -694240905)
internal val Res.string.pill_chain_exit: StringResource by lazy {
      StringResource("string:pill_chain_exit", "pill_chain_exit", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 7018, 43)))
}

/**
 * Bytes 7062–7095 of strings_services.
 */
@ResourceContentHash(hash = -108512895)
internal val Res.string.pill_connected: StringResource by lazy {
      StringResource("string:pill_connected", "pill_connected", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 7062, 34)))
}

/**
 * Bytes 7097–7131 of strings_services.
 */
@ResourceContentHash(hash = 777427042)
internal val Res.string.pill_connecting: StringResource by lazy {
      StringResource("string:pill_connecting", "pill_connecting", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 7097, 35)))
}

/**
 * Bytes 7133–7164 of strings_services.
 */
@ResourceContentHash(hash = -1407043493)
internal val Res.string.pill_expired: StringResource by lazy {
      StringResource("string:pill_expired", "pill_expired", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 7133, 32)))
}

/**
 * Bytes 7166–7196 of strings_services.
 */
@ResourceContentHash(hash = 1211950309)
internal val Res.string.pill_failed: StringResource by lazy {
      StringResource("string:pill_failed", "pill_failed", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 7166, 31)))
}

/**
 * Bytes 7198–7228. The length of 31 is the same as pill_failed.
 */
@ResourceContentHash(hash = 2006658446)
internal val Res.string.pill_paused: StringResource by lazy {
      StringResource("string:pill_paused", "pill_paused", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 7198, 31)))
}

/**
 * Bytes 7230–7266 of strings_services.
 */
@ResourceContentHash(hash = 2025405880)
internal val Res.string.pill_provisioning: StringResource by lazy {
      StringResource("string:pill_provisioning", "pill_provisioning", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 7230, 37)))
}

/**
 * Bytes 7268–7301, the last of the pill_ entries.
 */
@ResourceContentHash(hash = 1896004381)
internal val Res.string.pill_suspended: StringResource by lazy {
      StringResource("string:pill_suspended", "pill_suspended", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 7268, 34)))
}

/**
 * Declared public, unlike the internal properties around it, so code outside this module can read
 * it. It covers bytes 7303–7339.
 */
@ResourceContentHash(hash = 802675045)
public val Res.string.product_proxy: StringResource by lazy {
      StringResource("string:product_proxy", "product_proxy", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 7303, 37)))
}

/**
 * Bytes 7341–7378. Being internal, it is reachable only inside this module, unlike product_proxy.
 */
@ResourceContentHash(hash = 849160595)
internal val Res.string.product_tunnel: StringResource by lazy {
      StringResource("string:product_tunnel", "product_tunnel", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 7341, 38)))
}

/**
 * Bytes 260–375 of strings_tickets. It is placed after both of its platform variants.
 */
@ResourceContentHash(hash = 396481740)
internal val Res.string.report_auto_note: StringResource by lazy {
      StringResource("string:report_auto_note", "report_auto_note", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 260, 116)))
}

/**
 * Bytes 10–133, the lowest offset declared here for strings_tickets.
 */
@ResourceContentHash(hash = -609238581)
internal val Res.string.report_auto_note_desktop: StringResource by lazy {
      StringResource("string:report_auto_note_desktop", "report_auto_note_desktop", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 10, 124)))
}

/**
 * Bytes 135–258 of strings_tickets.
 */
@ResourceContentHash(hash = -1685034744)
internal val Res.string.report_auto_note_ios: StringResource by lazy {
      StringResource("string:report_auto_note_ios", "report_auto_note_ios", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 135, 124)))
}

/**
 * Bytes 444–476. It follows report_conclusion_note in the file.
 */
@ResourceContentHash(hash = -1418368906)
internal val Res.string.report_conclusion: StringResource by lazy {
      StringResource("string:report_conclusion", "report_conclusion", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 444, 33)))
}

/**
 * Bytes 377–442 of strings_tickets.
 */
@ResourceContentHash(hash = -1457228055)
internal val Res.string.report_conclusion_note: StringResource by lazy {
      StringResource("string:report_conclusion_note", "report_conclusion_note", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 377, 66)))
}

/**
 * Bytes 478–526 of strings_tickets.
 */
@ResourceContentHash(hash = -1819528641)
internal val Res.string.report_copied: StringResource by lazy {
      StringResource("string:report_copied", "report_copied", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 478, 49)))
}

/**
 * Bytes 528–570 of strings_tickets.
 */
@ResourceContentHash(hash = 1633875454)
internal val Res.string.report_copy: StringResource by lazy {
      StringResource("string:report_copy", "report_copy", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 528, 43)))
}

/**
 * Bytes 572–617 of strings_tickets.
 */
@ResourceContentHash(hash = -1614286770)
internal val Res.string.report_load_failed: StringResource by lazy {
      StringResource("string:report_load_failed", "report_load_failed", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 572, 46)))
}

/**
 * Bytes 661–707. report_meta_plain comes first in the file at 619–659.
 */
@ResourceContentHash(hash = -1898038440)
internal val Res.string.report_meta: StringResource by lazy {
      StringResource("string:report_meta", "report_meta", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 661, 47)))
}

/**
 * Bytes 619–659 of strings_tickets.
 */
@ResourceContentHash(hash = -725192519)
internal val Res.string.report_meta_plain: StringResource by lazy {
      StringResource("string:report_meta_plain", "report_meta_plain", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 619, 41)))
}

/**
 * Bytes 709–757 of strings_tickets.
 */
@ResourceContentHash(hash = 2145739746)
internal val Res.string.report_no_pending: StringResource by lazy {
      StringResource("string:report_no_pending", "report_no_pending", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 709, 49)))
}

/**
 * Stored in strings_diag at bytes 168–194, not in strings_tickets, despite the report_ prefix. The
 * path decides where the text is read, not the name.
 */
@ResourceContentHash(hash = 1667815)
internal val Res.string.report_note_and: StringResource by lazy {
      StringResource("string:report_note_and", "report_note_and", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diag.commonMain.cvr", 168, 27)))
}

/**
 * Bytes 196–274 of strings_diag.
 */
@ResourceContentHash(hash = 284473542)
internal val Res.string.report_note_avoided: StringResource by lazy {
      StringResource("string:report_note_avoided", "report_note_avoided", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diag.commonMain.cvr", 196, 79)))
}

/**
 * Bytes 276–317 of strings_diag.
 */
@ResourceContentHash(hash = -725192519)
internal val Res.string.report_note_in_use: StringResource by lazy {
      StringResource("string:report_note_in_use", "report_note_in_use", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diag.commonMain.cvr", 276, 42)))
}

/**
 * Bytes 319–359, the last strings_diag entry here.
 */
@ResourceContentHash(hash = 426683698)
internal val Res.string.report_note_lines: StringResource by lazy {
      StringResource("string:report_note_lines", "report_note_lines", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diag.commonMain.cvr", 319, 41)))
}

/**
 * Back in strings_tickets, covering bytes 759–803.
 */
@ResourceContentHash(hash = 447984726)
internal val Res.string.report_see_ticket: StringResource by lazy {
      StringResource("string:report_see_ticket", "report_see_ticket", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 759, 45)))
}

/**
 * Bytes 805–849 of strings_tickets.
 */
@ResourceContentHash(hash = -1620611299)
internal val Res.string.report_state_rejected: StringResource by lazy {
      StringResource("string:report_state_rejected", "report_state_rejected", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 805, 45)))
}

/**
 * Bytes 851–891 of strings_tickets.
 */
@ResourceContentHash(hash = -100358977)
internal val Res.string.report_state_uploaded: StringResource by lazy {
      StringResource("string:report_state_uploaded", "report_state_uploaded", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 851, 41)))
}

/**
 * Bytes 893–934 of strings_tickets.
 */
@ResourceContentHash(hash = 2014262432)
internal val Res.string.report_state_uploading: StringResource by lazy {
      StringResource("string:report_state_uploading", "report_state_uploading", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 893, 42)))
}

/**
 * Bytes 936–983 of strings_tickets.
 */
@ResourceContentHash(hash = 464560029)
internal val Res.string.report_state_waiting: StringResource by lazy {
      StringResource("string:report_state_waiting", "report_state_waiting", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 936, 48)))
}

/**
 * Bytes 985–1037 of strings_tickets.
 */
@ResourceContentHash(hash = -59143979)
internal val Res.string.report_ticket: StringResource by lazy {
      StringResource("string:report_ticket", "report_ticket", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 985, 53)))
}

/**
 * Bytes 1039–1074 of strings_tickets.
 */
@ResourceContentHash(hash = 1806517313)
internal val Res.string.report_title: StringResource by lazy {
      StringResource("string:report_title", "report_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 1039, 36)))
}

/**
 * Bytes 1076–1174, the last strings_tickets entry here.
 */
@ResourceContentHash(hash = 1946497155)
internal val Res.string.report_waiting_note: StringResource by lazy {
      StringResource("string:report_waiting_note", "report_waiting_note", setOf(
        ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 1076, 99)))
}

/**
 * Bytes 7380–7409 of strings_services.
 */
@ResourceContentHash(hash = -2141961437)
internal val Res.string.routing_global: StringResource by lazy {
      StringResource("string:routing_global", "routing_global", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 7380, 30)))
}

/**
 * Bytes 7411–7447 of strings_services.
 */
@ResourceContentHash(hash = -1783484789)
internal val Res.string.routing_smart: StringResource by lazy {
      StringResource("string:routing_smart", "routing_smart", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 7411, 37)))
}

/**
 * Bytes 7449–7508 of strings_services.
 */
@ResourceContentHash(hash = -81643789)
internal val Res.string.routing_subscription: StringResource by lazy {
      StringResource("string:routing_subscription", "routing_subscription", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 7449, 60)))
}

/**
 * Bytes 7510–7532 of strings_services.
 */
@ResourceContentHash(hash = 190967332)
internal val Res.string.sep_dot: StringResource by lazy {
      StringResource("string:sep_dot", "sep_dot", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 7510, 23)))
}

/**
 * Public like product_proxy, so it is readable outside the module. It covers bytes 7534–7559.
 */
@ResourceContentHash(hash = 936475105)
public val Res.string.service_no: StringResource by lazy {
      StringResource("string:service_no", "service_no", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 7534, 26)))
}

/**
 * Bytes 7561–7597. The key service_title differs from services_title only by the letter s, and the
 * two map to different ranges.
 */
@ResourceContentHash(hash = -339609361)
internal val Res.string.service_title: StringResource by lazy {
      StringResource("string:service_title", "service_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 7561, 37)))
}

/**
 * Bytes 7599–7655 of strings_services.
 */
@ResourceContentHash(hash = -348970049)
internal val Res.string.services_account_hint: StringResource by lazy {
      StringResource("string:services_account_hint", "services_account_hint", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 7599, 57)))
}

/**
 * Bytes 7657–7785 of strings_services.
 */
@ResourceContentHash(hash = 1588764733)
internal val Res.string.services_account_note: StringResource by lazy {
      StringResource("string:services_account_note", "services_account_note", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 7657, 129)))
}

/**
 * Bytes 7787–7909 of strings_services.
 */
@ResourceContentHash(hash = -1940379204)
internal val Res.string.services_cloud_note: StringResource by lazy {
      StringResource("string:services_cloud_note", "services_cloud_note", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 7787, 123)))
}

/**
 * Bytes 7971–8004. services_count_pull precedes it in the file at 7911–7969.
 */
@ResourceContentHash(hash = -1134996540)
internal val Res.string.services_count: StringResource by lazy {
      StringResource("string:services_count", "services_count", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 7971, 34)))
}

/**
 * Bytes 7911–7969 of strings_services.
 */
@ResourceContentHash(hash = 901700149)
internal val Res.string.services_count_pull: StringResource by lazy {
      StringResource("string:services_count_pull", "services_count_pull", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 7911, 59)))
}

/**
 * Bytes 8006–8168 of strings_services.
 */
@ResourceContentHash(hash = -1867142435)
internal val Res.string.services_empty_text: StringResource by lazy {
      StringResource("string:services_empty_text", "services_empty_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 8006, 163)))
}

/**
 * Bytes 8170–8237 of strings_services.
 */
@ResourceContentHash(hash = 424181103)
internal val Res.string.services_empty_title: StringResource by lazy {
      StringResource("string:services_empty_title", "services_empty_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 8170, 68)))
}

/**
 * Bytes 8239–8294 of strings_services.
 */
@ResourceContentHash(hash = -1862447414)
internal val Res.string.services_load_failed: StringResource by lazy {
      StringResource("string:services_load_failed", "services_load_failed", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 8239, 56)))
}

/**
 * Bytes 8296–8347 of strings_services.
 */
@ResourceContentHash(hash = -19875408)
internal val Res.string.services_loading: StringResource by lazy {
      StringResource("string:services_loading", "services_loading", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 8296, 52)))
}

/**
 * Bytes 8349–8380 of strings_services.
 */
@ResourceContentHash(hash = -1682033665)
internal val Res.string.services_refresh: StringResource by lazy {
      StringResource("string:services_refresh", "services_refresh", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 8349, 32)))
}

/**
 * Bytes 8382–8411 of strings_services.
 */
@ResourceContentHash(hash = -28812340)
internal val Res.string.services_retry: StringResource by lazy {
      StringResource("string:services_retry", "services_retry", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 8382, 30)))
}

/**
 * Bytes 8989–9035. It is the last of the services_switch_account entries in the file, although it
 * is declared first here.
 */
@ResourceContentHash(hash = 1006270316)
internal val Res.string.services_switch_account: StringResource by lazy {
      StringResource("string:services_switch_account", "services_switch_account", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 8989, 47)))
}

/**
 * Bytes 8413–8470, the earliest of the switch-account group in the file.
 */
@ResourceContentHash(hash = 447729397)
internal val Res.string.services_switch_account_ok: StringResource by lazy {
      StringResource("string:services_switch_account_ok", "services_switch_account_ok", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 8413, 58)))
}

/**
 * Bytes 8786–8933, placed after its _desktop and _ios variants.
 */
@ResourceContentHash(hash = 69656316)
internal val Res.string.services_switch_account_text: StringResource by lazy {
      StringResource("string:services_switch_account_text", "services_switch_account_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 8786, 148)))
}

/**
 * Bytes 8472–8627 of strings_services.
 */
@ResourceContentHash(hash = -365428357)
internal val Res.string.services_switch_account_text_desktop: StringResource by lazy {
      StringResource("string:services_switch_account_text_desktop", "services_switch_account_text_desktop", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 8472, 156)))
}

/**
 * Bytes 8629–8784. The length of 156 matches the _desktop variant, but the ranges are separate.
 */
@ResourceContentHash(hash = -195141647)
internal val Res.string.services_switch_account_text_ios: StringResource by lazy {
      StringResource("string:services_switch_account_text_ios", "services_switch_account_text_ios", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 8629, 156)))
}

/**
 * Bytes 8935–8987 of strings_services.
 */
@ResourceContentHash(hash = 1006270316)
internal val Res.string.services_switch_account_title: StringResource by lazy {
      StringResource("string:services_switch_account_title", "services_switch_account_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 8935, 53)))
}

/**
 * Bytes 9037–9074. This range is distinct from the one used by service_title.
 */
@ResourceContentHash(hash = 1652168802)
internal val Res.string.services_title: StringResource by lazy {
      StringResource("string:services_title", "services_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 9037, 38)))
}

/**
 * Bytes 9076–9111 of strings_services.
 */
@ResourceContentHash(hash = -1763390217)
internal val Res.string.services_try_btn: StringResource by lazy {
      StringResource("string:services_try_btn", "services_try_btn", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 9076, 36)))
}

/**
 * Bytes 9113–9193 of strings_services.
 */
@ResourceContentHash(hash = -2029335993)
internal val Res.string.services_try_text: StringResource by lazy {
      StringResource("string:services_try_text", "services_try_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 9113, 81)))
}

/**
 * Bytes 9195–9240 of strings_services.
 */
@ResourceContentHash(hash = -1137393852)
internal val Res.string.services_try_title: StringResource by lazy {
      StringResource("string:services_try_title", "services_try_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 9195, 46)))
}

/**
 * Bytes 9242–9284 of strings_services.
 */
@ResourceContentHash(hash = 1043663183)
internal val Res.string.step_em_all_timeout: StringResource by lazy {
      StringResource("string:step_em_all_timeout", "step_em_all_timeout", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 9242, 43)))
}

/**
 * Bytes 9286–9349 of strings_services.
 */
@ResourceContentHash(hash = 2060658543)
internal val Res.string.step_em_fallback: StringResource by lazy {
      StringResource("string:step_em_fallback", "step_em_fallback", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 9286, 64)))
}

/**
 * Bytes 9351–9393 of strings_services.
 */
@ResourceContentHash(hash = -1349997774)
internal val Res.string.step_em_hs_fail: StringResource by lazy {
      StringResource("string:step_em_hs_fail", "step_em_hs_fail", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 9351, 43)))
}

/**
 * Bytes 9395–9426, the highest range declared here in strings_services.
 */
@ResourceContentHash(hash = -540129245)
internal val Res.string.step_em_line: StringResource by lazy {
      StringResource("string:step_em_line", "step_em_line", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 9395, 32)))
}

@InternalResourceApi
internal fun _collectCommonMainString8Resources(map: MutableMap<String, StringResource>) {
  // The map keys are plain literals and are not derived from the properties. Renaming a resource
  // therefore means changing its id, its key argument and this literal together, or lookups by the
  // old key will miss.
  map.put("net_wifi", Res.string.net_wifi)
  map.put("notices_active", Res.string.notices_active)
  map.put("notices_done", Res.string.notices_done)
  map.put("notices_empty", Res.string.notices_empty)
  map.put("notices_title", Res.string.notices_title)
  map.put("notify_channel_expiry", Res.string.notify_channel_expiry)
  map.put("notify_channel_notice", Res.string.notify_channel_notice)
  map.put("notify_channel_ticket", Res.string.notify_channel_ticket)
  map.put("notify_channel_traffic", Res.string.notify_channel_traffic)
  map.put("notify_channel_update", Res.string.notify_channel_update)
  map.put("notify_expiry_body", Res.string.notify_expiry_body)
  map.put("notify_expiry_body_auto", Res.string.notify_expiry_body_auto)
  map.put("notify_expiry_days", Res.string.notify_expiry_days)
  map.put("notify_expiry_today", Res.string.notify_expiry_today)
  map.put("notify_ticket_title", Res.string.notify_ticket_title)
  map.put("notify_traffic_body", Res.string.notify_traffic_body)
  map.put("notify_traffic_body_plain", Res.string.notify_traffic_body_plain)
  map.put("notify_traffic_title", Res.string.notify_traffic_title)
  map.put("notify_update_body", Res.string.notify_update_body)
  map.put("other_vpn_note", Res.string.other_vpn_note)
  map.put("passkey_account", Res.string.passkey_account)
  map.put("passkey_continue", Res.string.passkey_continue)
  map.put("passkey_text", Res.string.passkey_text)
  map.put("passkey_text_desktop", Res.string.passkey_text_desktop)
  map.put("passkey_text_ios", Res.string.passkey_text_ios)
  map.put("passkey_title", Res.string.passkey_title)
  map.put("pend_apply", Res.string.pend_apply)
  map.put("pend_cap", Res.string.pend_cap)
  map.put("pend_cap_short", Res.string.pend_cap_short)
  map.put("pend_text_failed", Res.string.pend_text_failed)
  map.put("pend_text_power", Res.string.pend_text_power)
  map.put("pend_text_power_desktop", Res.string.pend_text_power_desktop)
  map.put("pend_text_power_ios", Res.string.pend_text_power_ios)
  map.put("pend_title", Res.string.pend_title)
  map.put("percent", Res.string.percent)
  map.put("pill_active", Res.string.pill_active)
  map.put("pill_chain_exit", Res.string.pill_chain_exit)
  map.put("pill_connected", Res.string.pill_connected)
  map.put("pill_connecting", Res.string.pill_connecting)
  map.put("pill_expired", Res.string.pill_expired)
  map.put("pill_failed", Res.string.pill_failed)
  map.put("pill_paused", Res.string.pill_paused)
  map.put("pill_provisioning", Res.string.pill_provisioning)
  map.put("pill_suspended", Res.string.pill_suspended)
  // product_proxy is registered the same way as the internal entries; being public does not change
  // how it is keyed.
  map.put("product_proxy", Res.string.product_proxy)
  map.put("product_tunnel", Res.string.product_tunnel)
  map.put("report_auto_note", Res.string.report_auto_note)
  map.put("report_auto_note_desktop", Res.string.report_auto_note_desktop)
  map.put("report_auto_note_ios", Res.string.report_auto_note_ios)
  map.put("report_conclusion", Res.string.report_conclusion)
  map.put("report_conclusion_note", Res.string.report_conclusion_note)
  map.put("report_copied", Res.string.report_copied)
  map.put("report_copy", Res.string.report_copy)
  map.put("report_load_failed", Res.string.report_load_failed)
  map.put("report_meta", Res.string.report_meta)
  map.put("report_meta_plain", Res.string.report_meta_plain)
  map.put("report_no_pending", Res.string.report_no_pending)
  map.put("report_note_and", Res.string.report_note_and)
  map.put("report_note_avoided", Res.string.report_note_avoided)
  map.put("report_note_in_use", Res.string.report_note_in_use)
  map.put("report_note_lines", Res.string.report_note_lines)
  map.put("report_see_ticket", Res.string.report_see_ticket)
  map.put("report_state_rejected", Res.string.report_state_rejected)
  map.put("report_state_uploaded", Res.string.report_state_uploaded)
  map.put("report_state_uploading", Res.string.report_state_uploading)
  map.put("report_state_waiting", Res.string.report_state_waiting)
  map.put("report_ticket", Res.string.report_ticket)
  map.put("report_title", Res.string.report_title)
  map.put("report_waiting_note", Res.string.report_waiting_note)
  map.put("routing_global", Res.string.routing_global)
  map.put("routing_smart", Res.string.routing_smart)
  map.put("routing_subscription", Res.string.routing_subscription)
  map.put("sep_dot", Res.string.sep_dot)
  // service_no is registered just like product_proxy, whatever its visibility.
  map.put("service_no", Res.string.service_no)
  map.put("service_title", Res.string.service_title)
  map.put("services_account_hint", Res.string.services_account_hint)
  map.put("services_account_note", Res.string.services_account_note)
  map.put("services_cloud_note", Res.string.services_cloud_note)
  map.put("services_count", Res.string.services_count)
  map.put("services_count_pull", Res.string.services_count_pull)
  map.put("services_empty_text", Res.string.services_empty_text)
  map.put("services_empty_title", Res.string.services_empty_title)
  map.put("services_load_failed", Res.string.services_load_failed)
  map.put("services_loading", Res.string.services_loading)
  map.put("services_refresh", Res.string.services_refresh)
  map.put("services_retry", Res.string.services_retry)
  map.put("services_switch_account", Res.string.services_switch_account)
  map.put("services_switch_account_ok", Res.string.services_switch_account_ok)
  map.put("services_switch_account_text", Res.string.services_switch_account_text)
  map.put("services_switch_account_text_desktop", Res.string.services_switch_account_text_desktop)
  map.put("services_switch_account_text_ios", Res.string.services_switch_account_text_ios)
  // services_switch_account_title and services_switch_account are separate keys with separate byte
  // ranges, so putting one does not replace the other.
  map.put("services_switch_account_title", Res.string.services_switch_account_title)
  map.put("services_title", Res.string.services_title)
  map.put("services_try_btn", Res.string.services_try_btn)
  map.put("services_try_text", Res.string.services_try_text)
  map.put("services_try_title", Res.string.services_try_title)
  map.put("step_em_all_timeout", Res.string.step_em_all_timeout)
  map.put("step_em_fallback", Res.string.step_em_fallback)
  map.put("step_em_hs_fail", Res.string.step_em_hs_fail)
  // This is the final registration. A resource added above needs its own put here, or lookups by
  // key string will not find it, even though direct property access still works.
  map.put("step_em_line", Res.string.step_em_line)
}
