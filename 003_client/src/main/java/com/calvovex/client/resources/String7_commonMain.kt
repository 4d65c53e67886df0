/*
 * Defines one lazily built StringResource handle for each of one hundred string keys, plus a
 * function that registers them all by name in a map the caller passes in. Each handle pairs an id
 * of the form "string:" plus its key with a single ResourceItem. That item has an empty qualifier
 * set, a .cvr path under the MD prefix, and a byte offset and length inside that file, so
 * resolving a string means reading that slice. The entries draw on five files: strings_services,
 * strings_auth, strings_me, strings_diag and strings. Nothing is built until a property is first
 * read or the collect function runs, and that function reads all of them.
 */
package com.calvovex.client.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Every ResourceItem path in this file is this prefix followed by values/ and a file name. For
 * example, fail_net_text resolves to
 * composeResources/com.calvovex.client.resources/values/strings_services.commonMain.cvr. Because
 * the constant is private, only the declarations below depend on it.
 */
private const val MD: String = "composeResources/com.calvovex.client.resources/"

/**
 * A lazy block with no mode argument synchronizes its first run, so concurrent first reads still
 * build one StringResource, and later reads return that same instance. The item covers bytes 4067
 * through 4163 (offset 4067, length 97). The next range in this file, fail_net_title_desktop at
 * 4165, leaves byte 4164 uncovered, and the same one-byte gap recurs between consecutive ranges
 * throughout.
 */
@ResourceContentHash(-122733427)
internal val Res.string.fail_net_text: StringResource by lazy { StringResource("string:fail_net_text", "fail_net_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 4067, 97)
    )) }

/**
 * Offsets do not follow declaration order. This entry is written after fail_net_text but sits
 * earlier in strings_services, at 3859, and runs 105 bytes up to 3963. fail_net_text_ios follows
 * at 3965, so checking ranges for overlap means sorting them by offset first, not reading them top
 * to bottom.
 */
@ResourceContentHash(-457328084)
internal val Res.string.fail_net_text_desktop: StringResource by lazy { StringResource("string:fail_net_text_desktop", "fail_net_text_desktop", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 3859, 105)
    )) }

/**
 * Carries the same ResourceContentHash value, -122733427, as fail_net_text, yet its range is
 * different: offset 3965 with 101 bytes, against 4067 with 97. The two keys remain separate
 * StringResource objects, each reading its own slice.
 */
@ResourceContentHash(-122733427)
internal val Res.string.fail_net_text_ios: StringResource by lazy { StringResource("string:fail_net_text_ios", "fail_net_text_ios", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 3965, 101)
    )) }

/**
 * In byte order the three fail_net texts come first (desktop, ios, then plain), followed by the
 * three titles. This plain title is last: 4275 plus 46 ends before 4321, and fail_node_text begins
 * at 4322.
 */
@ResourceContentHash(1198981033)
internal val Res.string.fail_net_title: StringResource by lazy { StringResource("string:fail_net_title", "fail_net_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 4275, 46)
    )) }

/**
 * Same 54-byte length as fail_net_title_ios. The two ranges, 4165 to 4218 and 4220 to 4273, touch
 * except for the single byte at 4219.
 */
@ResourceContentHash(-1306716248)
internal val Res.string.fail_net_title_desktop: StringResource by lazy { StringResource("string:fail_net_title_desktop", "fail_net_title_desktop", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 4165, 54)
    )) }

@ResourceContentHash(-477341874)
internal val Res.string.fail_net_title_ios: StringResource by lazy { StringResource("string:fail_net_title_ios", "fail_net_title_ios", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 4220, 54)
    )) }

/**
 * At 162 bytes this is the longest slice among the strings_services entries declared here. It
 * spans 4322 through 4483.
 */
@ResourceContentHash(1637580012)
internal val Res.string.fail_node_text: StringResource by lazy { StringResource("string:fail_node_text", "fail_node_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 4322, 162)
    )) }

@ResourceContentHash(31830807)
internal val Res.string.fail_node_title: StringResource by lazy { StringResource("string:fail_node_title", "fail_node_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 4485, 51)
    )) }

/**
 * Although declared before its _none and _some variants, it sits after them in the file. _none
 * covers 4537 to 4601, _some covers 4603 to 4667, and this entry starts at 4669 with 36 bytes.
 */
@ResourceContentHash(1560256276)
internal val Res.string.fail_notices: StringResource by lazy { StringResource("string:fail_notices", "fail_notices", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 4669, 36)
    )) }

@ResourceContentHash(717755554)
internal val Res.string.fail_notices_none: StringResource by lazy { StringResource("string:fail_notices_none", "fail_notices_none", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 4537, 65)
    )) }

/**
 * Same 65-byte length as fail_notices_none. The matching lengths do not tie the two together; each
 * has its own offset.
 */
@ResourceContentHash(1957740718)
internal val Res.string.fail_notices_some: StringResource by lazy { StringResource("string:fail_notices_some", "fail_notices_some", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 4603, 65)
    )) }

/**
 * The paused group runs in its written order within the file: quota at 4706 (109 bytes, ending
 * before 4815), then text at 4816, then title at 4941.
 */
@ResourceContentHash(-1925700580)
internal val Res.string.fail_paused_quota: StringResource by lazy { StringResource("string:fail_paused_quota", "fail_paused_quota", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 4706, 109)
    )) }

@ResourceContentHash(-1317124238)
internal val Res.string.fail_paused_text: StringResource by lazy { StringResource("string:fail_paused_text", "fail_paused_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 4816, 124)
    )) }

@ResourceContentHash(1811438585)
internal val Res.string.fail_paused_title: StringResource by lazy { StringResource("string:fail_paused_title", "fail_paused_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 4941, 45)
    )) }

/**
 * Starts at 4987, one byte past the end of fail_paused_title, which is 4941 plus 45 = 4986. It
 * runs 79 bytes, so fail_reported begins at 5067.
 */
@ResourceContentHash(62986026)
internal val Res.string.fail_queued: StringResource by lazy { StringResource("string:fail_queued", "fail_queued", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 4987, 79)
    )) }

@ResourceContentHash(1233819335)
internal val Res.string.fail_reported: StringResource by lazy { StringResource("string:fail_reported", "fail_reported", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 5067, 65)
    )) }

@ResourceContentHash(-1560467227)
internal val Res.string.fail_service_state: StringResource by lazy { StringResource("string:fail_service_state", "fail_service_state", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 5213, 70)
    )) }

/**
 * Here the _text variant comes before its shorter-named sibling in the file: 5133 plus 79 ends
 * before 5212, and fail_service_state starts at 5213.
 */
@ResourceContentHash(2061921230)
internal val Res.string.fail_service_state_text: StringResource by lazy { StringResource("string:fail_service_state_text", "fail_service_state_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 5133, 79)
    )) }

/**
 * A 136-byte slice from 5284 through 5419. Its title follows at 5421, in written order, unlike the
 * _text/plain pairs nearby.
 */
@ResourceContentHash(-1513490693)
internal val Res.string.fail_switch_text: StringResource by lazy { StringResource("string:fail_switch_text", "fail_switch_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 5284, 136)
    )) }

@ResourceContentHash(1405278514)
internal val Res.string.fail_switch_title: StringResource by lazy { StringResource("string:fail_switch_title", "fail_switch_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 5421, 49)
    )) }

@ResourceContentHash(501438029)
internal val Res.string.fail_ticket: StringResource by lazy { StringResource("string:fail_ticket", "fail_ticket", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 5560, 35)
    )) }

/**
 * As with fail_service_state, the _text entry at 5471 precedes fail_ticket at 5560, because 5471
 * plus 88 = 5559.
 */
@ResourceContentHash(-542703549)
internal val Res.string.fail_ticket_text: StringResource by lazy { StringResource("string:fail_ticket_text", "fail_ticket_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 5471, 88)
    )) }

@ResourceContentHash(888498165)
internal val Res.string.fail_traffic_text: StringResource by lazy { StringResource("string:fail_traffic_text", "fail_traffic_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 5596, 85)
    )) }

/**
 * Last fail_ entry, spanning 5682 through 5727. The ip_kind entries continue in the same
 * strings_services file at 5729.
 */
@ResourceContentHash(-1325033194)
internal val Res.string.fail_traffic_title: StringResource by lazy { StringResource("string:fail_traffic_title", "fail_traffic_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 5682, 46)
    )) }

/**
 * First entry drawing on strings_auth. Offsets restart in each file, so a range here can only be
 * compared with other strings_auth ranges. This one spans 40 through 70.
 */
@ResourceContentHash(-1248167732)
internal val Res.string.forgot_send: StringResource by lazy { StringResource("string:forgot_send", "forgot_send", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 40, 31)
    )) }

@ResourceContentHash(-299990084)
internal val Res.string.forgot_sent: StringResource by lazy { StringResource("string:forgot_sent", "forgot_sent", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 72, 67)
    )) }

@ResourceContentHash(991505472)
internal val Res.string.forgot_sub: StringResource by lazy { StringResource("string:forgot_sub", "forgot_sub", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 140, 166)
    )) }

/**
 * Shares ResourceContentHash -2130508999 and the 36-byte length with login_forgot. The ranges
 * still differ, 307 here and 583 there, so each key reads its own bytes.
 */
@ResourceContentHash(-2130508999)
internal val Res.string.forgot_title: StringResource by lazy { StringResource("string:forgot_title", "forgot_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 307, 36)
    )) }

@ResourceContentHash(1072653857)
internal val Res.string.ip_kind_datacenter: StringResource by lazy { StringResource("string:ip_kind_datacenter", "ip_kind_datacenter", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 5729, 46)
    )) }

/**
 * Last strings_services range in this file, 5776 through 5814.
 */
@ResourceContentHash(-1000066446)
internal val Res.string.ip_kind_residential: StringResource by lazy { StringResource("string:ip_kind_residential", "ip_kind_residential", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 5776, 39)
    )) }

/**
 * Comes after language_en_soon in strings_me: 3139 plus 48 ends before 3187, and this entry starts
 * at 3188.
 */
@ResourceContentHash(-2005328783)
internal val Res.string.language_en: StringResource by lazy { StringResource("string:language_en", "language_en", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 3188, 31)
    )) }

@ResourceContentHash(1186029168)
internal val Res.string.language_en_soon: StringResource by lazy { StringResource("string:language_en_soon", "language_en_soon", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 3139, 48)
    )) }

@ResourceContentHash(-207453495)
internal val Res.string.language_zh: StringResource by lazy { StringResource("string:language_zh", "language_zh", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 3220, 35)
    )) }

@ResourceContentHash(900563828)
internal val Res.string.licenses_download_source: StringResource by lazy { StringResource("string:licenses_download_source", "licenses_download_source", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 3256, 48)
    )) }

/**
 * A 138-byte slice from 3305 through 3442, directly followed by licenses_title at 3444.
 */
@ResourceContentHash(-396924282)
internal val Res.string.licenses_intro: StringResource by lazy { StringResource("string:licenses_intro", "licenses_intro", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 3305, 138)
    )) }

@ResourceContentHash(-703977004)
internal val Res.string.licenses_title: StringResource by lazy { StringResource("string:licenses_title", "licenses_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 3444, 38)
    )) }

/**
 * The only entry here that reads strings.commonMain.cvr. It covers bytes 484 through 513.
 */
@ResourceContentHash(426682861)
internal val Res.string.line_n: StringResource by lazy { StringResource("string:line_n", "line_n", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 484, 30)
    )) }

@ResourceContentHash(-737202544)
internal val Res.string.login_email: StringResource by lazy { StringResource("string:login_email", "login_email", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 389, 27)
    )) }

/**
 * The longer key again sits first in the file: login_email_required spans 344 to 387, and
 * login_email starts at 389.
 */
@ResourceContentHash(-104985628)
internal val Res.string.login_email_required: StringResource by lazy { StringResource("string:login_email_required", "login_email_required", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 344, 44)
    )) }

@ResourceContentHash(1744054636)
internal val Res.string.login_failed: StringResource by lazy { StringResource("string:login_failed", "login_failed", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 518, 64)
    )) }

/**
 * Same pattern as login_email: the _network variant at 417 (100 bytes) comes before login_failed
 * at 518.
 */
@ResourceContentHash(-1690280893)
internal val Res.string.login_failed_network: StringResource by lazy { StringResource("string:login_failed_network", "login_failed_network", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 417, 100)
    )) }

@ResourceContentHash(-2130508999)
internal val Res.string.login_forgot: StringResource by lazy { StringResource("string:login_forgot", "login_forgot", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 583, 36)
    )) }

@ResourceContentHash(1500778227)
internal val Res.string.login_google_cap: StringResource by lazy { StringResource("string:login_google_cap", "login_google_cap", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 620, 128)
    )) }

@ResourceContentHash(1873973009)
internal val Res.string.login_lead: StringResource by lazy { StringResource("string:login_lead", "login_lead", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 749, 170)
    )) }

@ResourceContentHash(-1047212551)
internal val Res.string.login_no_account: StringResource by lazy { StringResource("string:login_no_account", "login_no_account", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 920, 92)
    )) }

/**
 * The shortest strings_auth slice here, 20 bytes from 1013 through 1032.
 */
@ResourceContentHash(1688936)
internal val Res.string.login_or: StringResource by lazy { StringResource("string:login_or", "login_or", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 1013, 20)
    )) }

@ResourceContentHash(-1791825312)
internal val Res.string.login_passkey: StringResource by lazy { StringResource("string:login_passkey", "login_passkey", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 1034, 49)
    )) }

@ResourceContentHash(-633565176)
internal val Res.string.login_password: StringResource by lazy { StringResource("string:login_password", "login_password", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 1132, 30)
    )) }

/**
 * Precedes login_password in the file: 1084 plus 47 ends before 1131, and login_password starts at
 * 1132.
 */
@ResourceContentHash(-1348260)
internal val Res.string.login_password_required: StringResource by lazy { StringResource("string:login_password_required", "login_password_required", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 1084, 47)
    )) }

@ResourceContentHash(180233392)
internal val Res.string.login_privacy: StringResource by lazy { StringResource("string:login_privacy", "login_privacy", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 1163, 45)
    )) }

/**
 * Shares ResourceContentHash 845767931 with login_title. The lengths differ, 28 here and 27 there,
 * and so do the offsets, 1209 and 1365.
 */
@ResourceContentHash(845767931)
internal val Res.string.login_submit: StringResource by lazy { StringResource("string:login_submit", "login_submit", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 1209, 28)
    )) }

@ResourceContentHash(1991963003)
internal val Res.string.login_terms: StringResource by lazy { StringResource("string:login_terms", "login_terms", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 1321, 43)
    )) }

@ResourceContentHash(1667815)
internal val Res.string.login_terms_and: StringResource by lazy { StringResource("string:login_terms_and", "login_terms_and", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 1238, 27)
    )) }

/**
 * login_terms_and (1238, 27 bytes) and this prefix entry (1266, 54 bytes) both come before
 * login_terms at 1321. That puts the suffixed keys ahead of the plain one, as with the other
 * groups.
 */
@ResourceContentHash(1255524014)
internal val Res.string.login_terms_prefix: StringResource by lazy { StringResource("string:login_terms_prefix", "login_terms_prefix", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 1266, 54)
    )) }

/**
 * Last strings_auth range declared here, 1365 through 1391.
 */
@ResourceContentHash(845767931)
internal val Res.string.login_title: StringResource by lazy { StringResource("string:login_title", "login_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_auth.commonMain.cvr", 1365, 27)
    )) }

/**
 * Shares ResourceContentHash -1283917007 and the 33-byte length with me_logout. The two live at
 * different offsets in strings_me, 3483 and 4901.
 */
@ResourceContentHash(-1283917007)
internal val Res.string.logout_ok: StringResource by lazy { StringResource("string:logout_ok", "logout_ok", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 3483, 33)
    )) }

@ResourceContentHash(-2022845776)
internal val Res.string.logout_text: StringResource by lazy { StringResource("string:logout_text", "logout_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 3925, 195)
    )) }

/**
 * The desktop and ios variants of logout_text are both 203 bytes, at 3517 and 3721. They are the
 * longest strings_me slices here, and the plain logout_text follows at 3925 with 195 bytes.
 */
@ResourceContentHash(1266401199)
internal val Res.string.logout_text_desktop: StringResource by lazy { StringResource("string:logout_text_desktop", "logout_text_desktop", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 3517, 203)
    )) }

@ResourceContentHash(-147809233)
internal val Res.string.logout_text_ios: StringResource by lazy { StringResource("string:logout_text_ios", "logout_text_ios", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 3721, 203)
    )) }

@ResourceContentHash(189782174)
internal val Res.string.logout_title: StringResource by lazy { StringResource("string:logout_title", "logout_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 4121, 40)
    )) }

/**
 * Spans 4162 through 4236, so me_2fa_on begins at 4238.
 */
@ResourceContentHash(-2005440908)
internal val Res.string.logout_wipe: StringResource by lazy { StringResource("string:logout_wipe", "logout_wipe", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 4162, 75)
    )) }

@ResourceContentHash(-751133992)
internal val Res.string.me_2fa_on: StringResource by lazy { StringResource("string:me_2fa_on", "me_2fa_on", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 4238, 41)
    )) }

@ResourceContentHash(1685424024)
internal val Res.string.me_account_sub: StringResource by lazy { StringResource("string:me_account_sub", "me_account_sub", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 4280, 66)
    )) }

@ResourceContentHash(526428227)
internal val Res.string.me_appearance: StringResource by lazy { StringResource("string:me_appearance", "me_appearance", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 4347, 29)
    )) }

@ResourceContentHash(1992424423)
internal val Res.string.me_autostart: StringResource by lazy { StringResource("string:me_autostart", "me_autostart", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 4562, 36)
    )) }

/**
 * Both suffixed autostart keys precede me_autostart: _failed at 4377 (99 bytes), then _sub at 4477
 * (84 bytes), then the plain key at 4562.
 */
@ResourceContentHash(-1915694753)
internal val Res.string.me_autostart_failed: StringResource by lazy { StringResource("string:me_autostart_failed", "me_autostart_failed", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 4377, 99)
    )) }

@ResourceContentHash(906585793)
internal val Res.string.me_autostart_sub: StringResource by lazy { StringResource("string:me_autostart_sub", "me_autostart_sub", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 4477, 84)
    )) }

@ResourceContentHash(-703924909)
internal val Res.string.me_connect_mode: StringResource by lazy { StringResource("string:me_connect_mode", "me_connect_mode", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 4659, 39)
    )) }

@ResourceContentHash(-1899326609)
internal val Res.string.me_connect_mode_sub: StringResource by lazy { StringResource("string:me_connect_mode_sub", "me_connect_mode_sub", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 4599, 59)
    )) }

@ResourceContentHash(-320702912)
internal val Res.string.me_connection: StringResource by lazy { StringResource("string:me_connection", "me_connection", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 4699, 29)
    )) }

@ResourceContentHash(-478682502)
internal val Res.string.me_devices: StringResource by lazy { StringResource("string:me_devices", "me_devices", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 4766, 38)
    )) }

/**
 * The count variant comes first in the file: 4729 plus 36 ends before 4765, and me_devices starts
 * at 4766.
 */
@ResourceContentHash(-1134421366)
internal val Res.string.me_devices_count: StringResource by lazy { StringResource("string:me_devices_count", "me_devices_count", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 4729, 36)
    )) }

@ResourceContentHash(-1412817300)
internal val Res.string.me_help: StringResource by lazy { StringResource("string:me_help", "me_help", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 4805, 31)
    )) }

@ResourceContentHash(-1194357045)
internal val Res.string.me_language: StringResource by lazy { StringResource("string:me_language", "me_language", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 4837, 27)
    )) }

/**
 * Shares ResourceContentHash -703977004 with licenses_title. The lengths differ, 35 here and 38
 * there, and so do the offsets, 4865 and 3444.
 */
@ResourceContentHash(-703977004)
internal val Res.string.me_licenses: StringResource by lazy { StringResource("string:me_licenses", "me_licenses", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 4865, 35)
    )) }

@ResourceContentHash(-1283917007)
internal val Res.string.me_logout: StringResource by lazy { StringResource("string:me_logout", "me_logout", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 4901, 33)
    )) }

/**
 * Although declared first of the me_notify keys, it is the last of them in the file, at 5461.
 * Every suffixed me_notify range lies between 4935 and 5459.
 */
@ResourceContentHash(-984707486)
internal val Res.string.me_notify: StringResource by lazy { StringResource("string:me_notify", "me_notify", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 5461, 25)
    )) }

@ResourceContentHash(409801827)
internal val Res.string.me_notify_expiry: StringResource by lazy { StringResource("string:me_notify_expiry", "me_notify_expiry", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 5028, 44)
    )) }

@ResourceContentHash(-996404915)
internal val Res.string.me_notify_expiry_sub: StringResource by lazy { StringResource("string:me_notify_expiry_sub", "me_notify_expiry_sub", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 4935, 92)
    )) }

@ResourceContentHash(-452328718)
internal val Res.string.me_notify_failed: StringResource by lazy { StringResource("string:me_notify_failed", "me_notify_failed", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 5073, 64)
    )) }

@ResourceContentHash(-40729067)
internal val Res.string.me_notify_sub: StringResource by lazy { StringResource("string:me_notify_sub", "me_notify_sub", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 5254, 49)
    )) }

/**
 * Both platform variants of me_notify_sub are 57 bytes: desktop at 5138 and ios at 5196. The plain
 * variant follows at 5254 with 49 bytes.
 */
@ResourceContentHash(885106977)
internal val Res.string.me_notify_sub_desktop: StringResource by lazy { StringResource("string:me_notify_sub_desktop", "me_notify_sub_desktop", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 5138, 57)
    )) }

@ResourceContentHash(688094498)
internal val Res.string.me_notify_sub_ios: StringResource by lazy { StringResource("string:me_notify_sub_ios", "me_notify_sub_ios", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 5196, 57)
    )) }

@ResourceContentHash(-1653170664)
internal val Res.string.me_notify_ticket: StringResource by lazy { StringResource("string:me_notify_ticket", "me_notify_ticket", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 5304, 40)
    )) }

@ResourceContentHash(1250094857)
internal val Res.string.me_notify_traffic: StringResource by lazy { StringResource("string:me_notify_traffic", "me_notify_traffic", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 5415, 45)
    )) }

@ResourceContentHash(1102325054)
internal val Res.string.me_notify_traffic_sub: StringResource by lazy { StringResource("string:me_notify_traffic_sub", "me_notify_traffic_sub", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 5345, 69)
    )) }

@ResourceContentHash(2096651384)
internal val Res.string.me_other: StringResource by lazy { StringResource("string:me_other", "me_other", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 5487, 24)
    )) }

@ResourceContentHash(663753311)
internal val Res.string.me_privacy: StringResource by lazy { StringResource("string:me_privacy", "me_privacy", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 5512, 34)
    )) }

@ResourceContentHash(1933620265)
internal val Res.string.me_routing: StringResource by lazy { StringResource("string:me_routing", "me_routing", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 5622, 34)
    )) }

/**
 * Precedes me_routing: 5547 plus 74 ends before 5621, and me_routing starts at 5622.
 */
@ResourceContentHash(-52135043)
internal val Res.string.me_routing_sub: StringResource by lazy { StringResource("string:me_routing_sub", "me_routing_sub", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 5547, 74)
    )) }

@ResourceContentHash(-1956415706)
internal val Res.string.me_this_phone: StringResource by lazy { StringResource("string:me_this_phone", "me_this_phone", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 5749, 37)
    )) }

/**
 * The desktop and ios variants are 45 bytes each, at 5657 and 5703. The plain me_this_phone at
 * 5749 is 37 bytes.
 */
@ResourceContentHash(1633643813)
internal val Res.string.me_this_phone_desktop: StringResource by lazy { StringResource("string:me_this_phone_desktop", "me_this_phone_desktop", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 5657, 45)
    )) }

@ResourceContentHash(-262592943)
internal val Res.string.me_this_phone_ios: StringResource by lazy { StringResource("string:me_this_phone_ios", "me_this_phone_ios", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 5703, 45)
    )) }

@ResourceContentHash(691751031)
internal val Res.string.me_title: StringResource by lazy { StringResource("string:me_title", "me_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 5787, 24)
    )) }

@ResourceContentHash(1024920337)
internal val Res.string.me_version: StringResource by lazy { StringResource("string:me_version", "me_version", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 5812, 46)
    )) }

/**
 * Last strings_me range declared here, 5859 through 5900.
 */
@ResourceContentHash(1049665399)
internal val Res.string.me_wip: StringResource by lazy { StringResource("string:me_wip", "me_wip", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 5859, 42)
    )) }

/**
 * First of the four strings_diag entries. It starts at offset 10, and the group runs in written
 * order through net_other.
 */
@ResourceContentHash(-1124647763)
internal val Res.string.net_cellular: StringResource by lazy { StringResource("string:net_cellular", "net_cellular", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diag.commonMain.cvr", 10, 36)
    )) }

@ResourceContentHash(2029934860)
internal val Res.string.net_ethernet: StringResource by lazy { StringResource("string:net_ethernet", "net_ethernet", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diag.commonMain.cvr", 47, 28)
    )) }

@ResourceContentHash(259310936)
internal val Res.string.net_none: StringResource by lazy { StringResource("string:net_none", "net_none", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diag.commonMain.cvr", 76, 32)
    )) }

/**
 * Last declaration. It spans 109 through 141 in strings_diag.
 */
@ResourceContentHash(1442067626)
internal val Res.string.net_other: StringResource by lazy { StringResource("string:net_other", "net_other", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diag.commonMain.cvr", 109, 33)
    )) }

/**
 * Registers each handle above under its bare key, without the "string:" prefix that the
 * StringResource ids carry. MutableMap.put replaces any earlier value for a key, so if several
 * such functions fill one map, a key repeated among them keeps whichever was put last. Each put
 * reads a lazy property, so the first call builds all 100 objects and later calls reuse them. The
 * InternalResourceApi marker means callers must opt in.
 */
@InternalResourceApi
internal fun _collectCommonMainString7Resources(map: MutableMap<String, StringResource>) {
  // Keys are written as string literals, not taken from the resource, so each literal has to be
  // kept equal to its property name and to the key argument above. On every line here the three
  // match.
  map.put("fail_net_text", Res.string.fail_net_text)
  map.put("fail_net_text_desktop", Res.string.fail_net_text_desktop)
  map.put("fail_net_text_ios", Res.string.fail_net_text_ios)
  map.put("fail_net_title", Res.string.fail_net_title)
  map.put("fail_net_title_desktop", Res.string.fail_net_title_desktop)
  map.put("fail_net_title_ios", Res.string.fail_net_title_ios)
  map.put("fail_node_text", Res.string.fail_node_text)
  map.put("fail_node_title", Res.string.fail_node_title)
  map.put("fail_notices", Res.string.fail_notices)
  map.put("fail_notices_none", Res.string.fail_notices_none)
  map.put("fail_notices_some", Res.string.fail_notices_some)
  map.put("fail_paused_quota", Res.string.fail_paused_quota)
  map.put("fail_paused_text", Res.string.fail_paused_text)
  map.put("fail_paused_title", Res.string.fail_paused_title)
  map.put("fail_queued", Res.string.fail_queued)
  map.put("fail_reported", Res.string.fail_reported)
  map.put("fail_service_state", Res.string.fail_service_state)
  map.put("fail_service_state_text", Res.string.fail_service_state_text)
  map.put("fail_switch_text", Res.string.fail_switch_text)
  map.put("fail_switch_title", Res.string.fail_switch_title)
  map.put("fail_ticket", Res.string.fail_ticket)
  map.put("fail_ticket_text", Res.string.fail_ticket_text)
  map.put("fail_traffic_text", Res.string.fail_traffic_text)
  map.put("fail_traffic_title", Res.string.fail_traffic_title)
  // Start of the strings_auth keys. The map does not record which .cvr file a key came from; that
  // lives only in each key's ResourceItem.
  map.put("forgot_send", Res.string.forgot_send)
  map.put("forgot_sent", Res.string.forgot_sent)
  map.put("forgot_sub", Res.string.forgot_sub)
  map.put("forgot_title", Res.string.forgot_title)
  map.put("ip_kind_datacenter", Res.string.ip_kind_datacenter)
  map.put("ip_kind_residential", Res.string.ip_kind_residential)
  map.put("language_en", Res.string.language_en)
  map.put("language_en_soon", Res.string.language_en_soon)
  map.put("language_zh", Res.string.language_zh)
  map.put("licenses_download_source", Res.string.licenses_download_source)
  map.put("licenses_intro", Res.string.licenses_intro)
  map.put("licenses_title", Res.string.licenses_title)
  // line_n is registered alongside the others in the same map, even though its text is the only
  // entry here held in strings.commonMain.cvr.
  map.put("line_n", Res.string.line_n)
  map.put("login_email", Res.string.login_email)
  map.put("login_email_required", Res.string.login_email_required)
  map.put("login_failed", Res.string.login_failed)
  map.put("login_failed_network", Res.string.login_failed_network)
  map.put("login_forgot", Res.string.login_forgot)
  map.put("login_google_cap", Res.string.login_google_cap)
  map.put("login_lead", Res.string.login_lead)
  map.put("login_no_account", Res.string.login_no_account)
  map.put("login_or", Res.string.login_or)
  map.put("login_passkey", Res.string.login_passkey)
  map.put("login_password", Res.string.login_password)
  map.put("login_password_required", Res.string.login_password_required)
  map.put("login_privacy", Res.string.login_privacy)
  map.put("login_submit", Res.string.login_submit)
  map.put("login_terms", Res.string.login_terms)
  map.put("login_terms_and", Res.string.login_terms_and)
  map.put("login_terms_prefix", Res.string.login_terms_prefix)
  map.put("login_title", Res.string.login_title)
  map.put("logout_ok", Res.string.logout_ok)
  map.put("logout_text", Res.string.logout_text)
  map.put("logout_text_desktop", Res.string.logout_text_desktop)
  map.put("logout_text_ios", Res.string.logout_text_ios)
  map.put("logout_title", Res.string.logout_title)
  map.put("logout_wipe", Res.string.logout_wipe)
  // From here down to me_wip the keys all resolve into strings_me, though the language_, licenses_
  // and logout_ keys above do as well.
  map.put("me_2fa_on", Res.string.me_2fa_on)
  map.put("me_account_sub", Res.string.me_account_sub)
  map.put("me_appearance", Res.string.me_appearance)
  map.put("me_autostart", Res.string.me_autostart)
  map.put("me_autostart_failed", Res.string.me_autostart_failed)
  map.put("me_autostart_sub", Res.string.me_autostart_sub)
  map.put("me_connect_mode", Res.string.me_connect_mode)
  map.put("me_connect_mode_sub", Res.string.me_connect_mode_sub)
  map.put("me_connection", Res.string.me_connection)
  map.put("me_devices", Res.string.me_devices)
  map.put("me_devices_count", Res.string.me_devices_count)
  map.put("me_help", Res.string.me_help)
  map.put("me_language", Res.string.me_language)
  map.put("me_licenses", Res.string.me_licenses)
  map.put("me_logout", Res.string.me_logout)
  map.put("me_notify", Res.string.me_notify)
  map.put("me_notify_expiry", Res.string.me_notify_expiry)
  map.put("me_notify_expiry_sub", Res.string.me_notify_expiry_sub)
  map.put("me_notify_failed", Res.string.me_notify_failed)
  map.put("me_notify_sub", Res.string.me_notify_sub)
  map.put("me_notify_sub_desktop", Res.string.me_notify_sub_desktop)
  map.put("me_notify_sub_ios", Res.string.me_notify_sub_ios)
  map.put("me_notify_ticket", Res.string.me_notify_ticket)
  map.put("me_notify_traffic", Res.string.me_notify_traffic)
  map.put("me_notify_traffic_sub", Res.string.me_notify_traffic_sub)
  map.put("me_other", Res.string.me_other)
  map.put("me_privacy", Res.string.me_privacy)
  map.put("me_routing", Res.string.me_routing)
  map.put("me_routing_sub", Res.string.me_routing_sub)
  map.put("me_this_phone", Res.string.me_this_phone)
  map.put("me_this_phone_desktop", Res.string.me_this_phone_desktop)
  map.put("me_this_phone_ios", Res.string.me_this_phone_ios)
  map.put("me_title", Res.string.me_title)
  map.put("me_version", Res.string.me_version)
  map.put("me_wip", Res.string.me_wip)
  // The strings_diag keys, registered last. Putting them earlier would change nothing, since the
  // order of distinct keys does not affect what the map holds.
  map.put("net_cellular", Res.string.net_cellular)
  map.put("net_ethernet", Res.string.net_ethernet)
  map.put("net_none", Res.string.net_none)
  // Last of the 100 puts. The function returns Unit and gives no sign of whether any key was
  // already present.
  map.put("net_other", Res.string.net_other)
}
