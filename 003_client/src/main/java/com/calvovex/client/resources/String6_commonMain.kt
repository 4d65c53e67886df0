/*
 * Declares one lazily built StringResource per key, each pointing at a byte range inside one of
 * several commonMain .cvr string files, and fills a caller-supplied map from key to resource. Each
 * property is an internal extension on Res.string whose delegate builds the resource on first read
 * and reuses it after that. The collector function reads every property, so a single call builds
 * all of them. Key, resource id and map key are tied by name: the id is the key prefixed with
 * "string:", and the map key repeats the key. Every item path is built from the MD prefix, so
 * changing that constant moves all lookups at once.
 */
package com.calvovex.client.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * This prefix is shared by every item path below. It ends in a slash, so "${MD}values/..." joins
 * into one path such as
 * composeResources/com.calvovex.client.resources/values/strings_export.commonMain.cvr.
 */
private const val MD: String = "composeResources/com.calvovex.client.resources/"

/**
 * Carries the resources library's InternalResourceApi marker, so any caller needs the same opt-in
 * the library asks for its internal API. The function returns nothing; its only effect is writing
 * into the map it is given, which the caller owns and may already hold entries from other
 * collectors.
 */
@InternalResourceApi
internal fun _collectCommonMainString6Resources(map: MutableMap<String, StringResource>) {
  // Adds 100 entries in total, each keyed by exactly the string passed as the key argument of the
  // matching StringResource. map.put replaces an earlier value under the same key, so calling this
  // twice, or after another collector that used the same key, leaves one entry per key with the
  // value from the latest call. Reading each Res.string property here runs its lazy initializer,
  // so after one call every resource in this batch exists.
  map.put("devices_this", Res.string.devices_this)
  map.put("devices_title", Res.string.devices_title)
  map.put("devices_where", Res.string.devices_where)
  // Keys from here through diag_where resolve to strings_diagnostics, while the three devices_
  // keys above come from strings_me. The map holds no file information, so a key's .cvr file can
  // only be found from its property below.
  map.put("diag_all_blocked", Res.string.diag_all_blocked)
  map.put("diag_all_ok_multi", Res.string.diag_all_ok_multi)
  map.put("diag_all_partial", Res.string.diag_all_partial)
  map.put("diag_end", Res.string.diag_end)
  map.put("diag_entries_all_lines_down", Res.string.diag_entries_all_lines_down)
  map.put("diag_entries_down", Res.string.diag_entries_down)
  map.put("diag_entries_partial", Res.string.diag_entries_partial)
  map.put("diag_entry_name", Res.string.diag_entry_name)
  map.put("diag_entry_ok", Res.string.diag_entry_ok)
  map.put("diag_ipv6_down", Res.string.diag_ipv6_down)
  map.put("diag_list_sep", Res.string.diag_list_sep)
  map.put("diag_net_cellular", Res.string.diag_net_cellular)
  map.put("diag_net_ethernet", Res.string.diag_net_ethernet)
  map.put("diag_net_none", Res.string.diag_net_none)
  map.put("diag_net_other", Res.string.diag_net_other)
  map.put("diag_net_wifi", Res.string.diag_net_wifi)
  map.put("diag_prefix", Res.string.diag_prefix)
  map.put("diag_prefix_plain", Res.string.diag_prefix_plain)
  map.put("diag_public_failed", Res.string.diag_public_failed)
  map.put("diag_public_line", Res.string.diag_public_line)
  map.put("diag_public_reset", Res.string.diag_public_reset)
  map.put("diag_range", Res.string.diag_range)
  map.put("diag_sep", Res.string.diag_sep)
  map.put("diag_service_down", Res.string.diag_service_down)
  map.put("diag_short_all_blocked", Res.string.diag_short_all_blocked)
  map.put("diag_short_all_ok", Res.string.diag_short_all_ok)
  map.put("diag_short_cannot_connect", Res.string.diag_short_cannot_connect)
  map.put("diag_short_connected_ok", Res.string.diag_short_connected_ok)
  map.put("diag_short_down", Res.string.diag_short_down)
  map.put("diag_short_join", Res.string.diag_short_join)
  map.put("diag_short_line", Res.string.diag_short_line)
  map.put("diag_short_rest_ok", Res.string.diag_short_rest_ok)
  map.put("diag_short_service_down", Res.string.diag_short_service_down)
  map.put("diag_short_site_failed", Res.string.diag_short_site_failed)
  map.put("diag_short_site_http", Res.string.diag_short_site_http)
  map.put("diag_short_site_ok", Res.string.diag_short_site_ok)
  map.put("diag_site_dns_failed", Res.string.diag_site_dns_failed)
  map.put("diag_site_error", Res.string.diag_site_error)
  map.put("diag_site_failed", Res.string.diag_site_failed)
  map.put("diag_site_http_error", Res.string.diag_site_http_error)
  map.put("diag_site_not_tested", Res.string.diag_site_not_tested)
  map.put("diag_site_ok", Res.string.diag_site_ok)
  map.put("diag_site_refused", Res.string.diag_site_refused)
  map.put("diag_site_reset", Res.string.diag_site_reset)
  map.put("diag_site_timeout", Res.string.diag_site_timeout)
  map.put("diag_site_tls_failed", Res.string.diag_site_tls_failed)
  map.put("diag_switched", Res.string.diag_switched)
  map.put("diag_switched_entry", Res.string.diag_switched_entry)
  map.put("diag_tail_down", Res.string.diag_tail_down)
  map.put("diag_tail_exit_bad", Res.string.diag_tail_exit_bad)
  map.put("diag_tail_handshake_bad", Res.string.diag_tail_handshake_bad)
  map.put("diag_tail_ok", Res.string.diag_tail_ok)
  map.put("diag_where", Res.string.diag_where)
  // The only key in this batch that reads strings_docs; its item sits at offset 4208, far past the
  // ranges used here from other files.
  map.put("doc_help_title", Res.string.doc_help_title)
  // entry_list_sep, entry_n and both exit_ keys read strings_services, the same file as the fail_
  // keys further down.
  map.put("entry_list_sep", Res.string.entry_list_sep)
  map.put("entry_n", Res.string.entry_n)
  map.put("exit_proxy", Res.string.exit_proxy)
  map.put("exit_tunnel", Res.string.exit_tunnel)
  // All export_ keys read strings_export, whose first item here starts at offset 10, the same
  // starting offset the diagnostics file uses.
  map.put("export_copied", Res.string.export_copied)
  map.put("export_copy", Res.string.export_copy)
  map.put("export_download", Res.string.export_download)
  map.put("export_files", Res.string.export_files)
  map.put("export_files_sub", Res.string.export_files_sub)
  map.put("export_link", Res.string.export_link)
  map.put("export_load_failed", Res.string.export_load_failed)
  map.put("export_public_title", Res.string.export_public_title)
  map.put("export_save_failed", Res.string.export_save_failed)
  map.put("export_save_qr", Res.string.export_save_qr)
  map.put("export_saved", Res.string.export_saved)
  map.put("export_scan", Res.string.export_scan)
  map.put("export_title", Res.string.export_title)
  // From here to the end, every key reads strings_services again, continuing its ranges at offset
  // 1833, one byte past where exit_tunnel ends.
  map.put("fail_blocked_text", Res.string.fail_blocked_text)
  map.put("fail_blocked_title", Res.string.fail_blocked_title)
  map.put("fail_checked", Res.string.fail_checked)
  map.put("fail_core_text", Res.string.fail_core_text)
  map.put("fail_core_title", Res.string.fail_core_title)
  map.put("fail_entries_text", Res.string.fail_entries_text)
  map.put("fail_entries_timeout", Res.string.fail_entries_timeout)
  map.put("fail_entry_timeout", Res.string.fail_entry_timeout)
  map.put("fail_exit_row", Res.string.fail_exit_row)
  map.put("fail_exit_row_text", Res.string.fail_exit_row_text)
  map.put("fail_exit_text", Res.string.fail_exit_text)
  map.put("fail_exit_title", Res.string.fail_exit_title)
  map.put("fail_expired_text", Res.string.fail_expired_text)
  map.put("fail_expired_title", Res.string.fail_expired_title)
  map.put("fail_hs_row", Res.string.fail_hs_row)
  map.put("fail_hs_row_text", Res.string.fail_hs_row_text)
  map.put("fail_hs_text", Res.string.fail_hs_text)
  map.put("fail_hs_title", Res.string.fail_hs_title)
  map.put("fail_net_bad", Res.string.fail_net_bad)
  // The _desktop and _ios keys are separate resources with empty qualifier sets, not platform
  // variants of fail_net_bad, so choosing among them happens in calling code, not in the resource
  // lookup.
  map.put("fail_net_bad_desktop", Res.string.fail_net_bad_desktop)
  map.put("fail_net_bad_ios", Res.string.fail_net_bad_ios)
  map.put("fail_net_bad_text", Res.string.fail_net_bad_text)
  map.put("fail_net_bad_text_desktop", Res.string.fail_net_bad_text_desktop)
  map.put("fail_net_bad_text_ios", Res.string.fail_net_bad_text_ios)
  map.put("fail_net_ok", Res.string.fail_net_ok)
  map.put("fail_net_ok_text", Res.string.fail_net_ok_text)
}

@delegate:ResourceContentHash(-0x13B8E02B)
internal val Res.string.devices_this: StringResource by lazy {
      // Builds the resource from an id, a key and a set with a single ResourceItem. In the
      // library's ResourceItem the last two numbers are the byte offset and size inside the .cvr
      // file, so this text occupies bytes 3030 up to but not including 3058 of strings_me. The
      // empty qualifier set makes this item the default for any environment.
      StringResource("string:devices_this", "devices_this", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 3030, 28),
      ))
    }

/**
 * Kotlin's lazy without a mode argument synchronizes the first initialization, so concurrent first
 * reads still yield one StringResource instance for this property.
 */
@delegate:ResourceContentHash(-0x1C881D86)
internal val Res.string.devices_title: StringResource by lazy {
      // Offset 3059 with size 41 covers bytes 3059 to 3099; devices_this ended at 3058, leaving
      // one byte between the two items.
      StringResource("string:devices_title", "devices_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 3059, 41),
      ))
    }

/**
 * Size 37 from 3101 ends before 3138, the highest byte of strings_me referenced in this batch.
 */
@delegate:ResourceContentHash(-0x2B398F47)
internal val Res.string.devices_where: StringResource by lazy {
      StringResource("string:devices_where", "devices_where", setOf(
        ResourceItem(setOf(), "${MD}values/strings_me.commonMain.cvr", 3101, 37),
      ))
    }

/**
 * Starts at offset 10, not 0, so the first ten bytes of strings_diagnostics are claimed by no item
 * here; its 80 bytes end at 90.
 */
@delegate:ResourceContentHash(-0x62AE8F85)
internal val Res.string.diag_all_blocked: StringResource by lazy {
      StringResource("string:diag_all_blocked", "diag_all_blocked", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 10, 80),
      ))
    }

/**
 * Begins at 91, one byte after diag_all_blocked ends, the same one-byte spacing most neighboring
 * items keep.
 */
@delegate:ResourceContentHash(0x164691EF)
internal val Res.string.diag_all_ok_multi: StringResource by lazy {
      StringResource("string:diag_all_ok_multi", "diag_all_ok_multi", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 91, 73),
      ))
    }

/**
 * 96 bytes from 165 run to 260, and diag_end begins at 262.
 */
@delegate:ResourceContentHash(0x505227F0)
internal val Res.string.diag_all_partial: StringResource by lazy {
      StringResource("string:diag_all_partial", "diag_all_partial", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 165, 96),
      ))
    }

/**
 * Only 20 bytes long, from 262 up to 282.
 */
@delegate:ResourceContentHash(0x186EE0)
internal val Res.string.diag_end: StringResource by lazy {
      StringResource("string:diag_end", "diag_end", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 262, 20),
      ))
    }

/**
 * Offset 283 with size 83 ends at 366, and diag_entries_down follows at 367.
 */
@delegate:ResourceContentHash(0x47EFB86C)
internal val Res.string.diag_entries_all_lines_down: StringResource by lazy {
      StringResource("string:diag_entries_all_lines_down", "diag_entries_all_lines_down", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 283, 83),
      ))
    }

/**
 * Covers 367 through 411, which is 45 bytes.
 */
@delegate:ResourceContentHash(0x127CDB2)
internal val Res.string.diag_entries_down: StringResource by lazy {
      StringResource("string:diag_entries_down", "diag_entries_down", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 367, 45),
      ))
    }

/**
 * 92 bytes starting at 413, ending just before 505.
 */
@delegate:ResourceContentHash(-0x46BC914B)
internal val Res.string.diag_entries_partial: StringResource by lazy {
      StringResource("string:diag_entries_partial", "diag_entries_partial", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 413, 92),
      ))
    }

/**
 * Shares its ResourceContentHash value with entry_n, yet the two have different sizes here, 39 and
 * 31, and different files, so the value does not identify one text.
 */
@delegate:ResourceContentHash(0x29577282)
internal val Res.string.diag_entry_name: StringResource by lazy {
      StringResource("string:diag_entry_name", "diag_entry_name", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 506, 39),
      ))
    }

/**
 * Bytes 546 to 582, right after diag_entry_name's range of 506 to 544.
 */
@delegate:ResourceContentHash(0x7C5334A7)
internal val Res.string.diag_entry_ok: StringResource by lazy {
      StringResource("string:diag_entry_ok", "diag_entry_ok", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 546, 37),
      ))
    }

/**
 * 58 bytes from 584; the next item, diag_list_sep, starts at 643.
 */
@delegate:ResourceContentHash(0x253371E4)
internal val Res.string.diag_ipv6_down: StringResource by lazy {
      StringResource("string:diag_ipv6_down", "diag_ipv6_down", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 584, 58),
      ))
    }

/**
 * Shares its ResourceContentHash value with entry_list_sep, while its item is 25 bytes at 643 in
 * strings_diagnostics and the other is 26 bytes in strings_services.
 */
@delegate:ResourceContentHash(0x186EDF)
internal val Res.string.diag_list_sep: StringResource by lazy {
      StringResource("string:diag_list_sep", "diag_list_sep", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 643, 25),
      ))
    }

/**
 * 669 plus 41 gives an end of 710, with diag_net_ethernet at 711.
 */
@delegate:ResourceContentHash(-0x4308C353)
internal val Res.string.diag_net_cellular: StringResource by lazy {
      StringResource("string:diag_net_cellular", "diag_net_cellular", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 669, 41),
      ))
    }

/**
 * Bytes 711 to 743.
 */
@delegate:ResourceContentHash(0x78FE590C)
internal val Res.string.diag_net_ethernet: StringResource by lazy {
      StringResource("string:diag_net_ethernet", "diag_net_ethernet", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 711, 33),
      ))
    }

/**
 * 37 bytes from 745, ending at 781.
 */
@delegate:ResourceContentHash(0xF74C558)
internal val Res.string.diag_net_none: StringResource by lazy {
      StringResource("string:diag_net_none", "diag_net_none", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 745, 37),
      ))
    }

/**
 * Spans 783 to 820, then diag_net_wifi starts at 822.
 */
@delegate:ResourceContentHash(0x55F434AA)
internal val Res.string.diag_net_other: StringResource by lazy {
      StringResource("string:diag_net_other", "diag_net_other", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 783, 38),
      ))
    }

/**
 * Its 29 bytes end at 851, and the next offset used is 852, held by diag_prefix_plain rather than
 * diag_prefix.
 */
@delegate:ResourceContentHash(-0x8433CAE)
internal val Res.string.diag_net_wifi: StringResource by lazy {
      StringResource("string:diag_net_wifi", "diag_net_wifi", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 822, 29),
      ))
    }

/**
 * Sits at 902, after diag_prefix_plain's range of 852 to 900, so byte order in the .cvr file does
 * not follow the alphabetical order of the keys; nothing here may assume an item's neighbor by
 * name.
 */
@delegate:ResourceContentHash(0x110069DB)
internal val Res.string.diag_prefix: StringResource by lazy {
      StringResource("string:diag_prefix", "diag_prefix", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 902, 59),
      ))
    }

/**
 * 49 bytes from 852, placed before diag_prefix even though its key sorts after it.
 */
@delegate:ResourceContentHash(0x2C97F80B)
internal val Res.string.diag_prefix_plain: StringResource by lazy {
      StringResource("string:diag_prefix_plain", "diag_prefix_plain", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 852, 49),
      ))
    }

/**
 * Starts at 962, one byte past diag_prefix's last byte at 960.
 */
@delegate:ResourceContentHash(-0x4250E62E)
internal val Res.string.diag_public_failed: StringResource by lazy {
      StringResource("string:diag_public_failed", "diag_public_failed", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 962, 54),
      ))
    }

/**
 * 40 bytes from 1017 to 1056.
 */
@delegate:ResourceContentHash(0x4CD0706D)
internal val Res.string.diag_public_line: StringResource by lazy {
      StringResource("string:diag_public_line", "diag_public_line", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 1017, 40),
      ))
    }

/**
 * 1058 plus 65 ends at 1123, and diag_range follows at 1124.
 */
@delegate:ResourceContentHash(-0x5A8C094E)
internal val Res.string.diag_public_reset: StringResource by lazy {
      StringResource("string:diag_public_reset", "diag_public_reset", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 1058, 65),
      ))
    }

/**
 * Bytes 1124 to 1157.
 */
@delegate:ResourceContentHash(0x23673396)
internal val Res.string.diag_range: StringResource by lazy {
      StringResource("string:diag_range", "diag_range", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 1124, 34),
      ))
    }

/**
 * Another 20-byte item, 1159 to 1178, the same size as diag_end.
 */
@delegate:ResourceContentHash(0x19DDE9)
internal val Res.string.diag_sep: StringResource by lazy {
      StringResource("string:diag_sep", "diag_sep", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 1159, 20),
      ))
    }

/**
 * At 109 bytes, one of the longer diagnostics entries, running 1180 to 1288.
 */
@delegate:ResourceContentHash(-0xFE87904)
internal val Res.string.diag_service_down: StringResource by lazy {
      StringResource("string:diag_service_down", "diag_service_down", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 1180, 109),
      ))
    }

/**
 * 62 bytes from 1290, ending before 1352.
 */
@delegate:ResourceContentHash(-0x29D30738)
internal val Res.string.diag_short_all_blocked: StringResource by lazy {
      StringResource("string:diag_short_all_blocked", "diag_short_all_blocked", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 1290, 62),
      ))
    }

/**
 * 1353 to 1389, then diag_short_cannot_connect at 1391.
 */
@delegate:ResourceContentHash(-0x9E4847)
internal val Res.string.diag_short_all_ok: StringResource by lazy {
      StringResource("string:diag_short_all_ok", "diag_short_all_ok", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 1353, 37),
      ))
    }

/**
 * 53 bytes starting at 1391.
 */
@delegate:ResourceContentHash(0x70106EE0)
internal val Res.string.diag_short_cannot_connect: StringResource by lazy {
      StringResource("string:diag_short_cannot_connect", "diag_short_cannot_connect", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 1391, 53),
      ))
    }

/**
 * 1445 with size 47 ends at 1491.
 */
@delegate:ResourceContentHash(-0x4257B8F4)
internal val Res.string.diag_short_connected_ok: StringResource by lazy {
      StringResource("string:diag_short_connected_ok", "diag_short_connected_ok", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 1445, 47),
      ))
    }

/**
 * Bytes 1493 through 1531.
 */
@delegate:ResourceContentHash(0x648DBF6F)
internal val Res.string.diag_short_down: StringResource by lazy {
      StringResource("string:diag_short_down", "diag_short_down", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 1493, 39),
      ))
    }

/**
 * Has the same ResourceContentHash value as devices_where and diag_where, though the three items
 * differ in size, 39, 37 and 34, so the collector keys, not this value, tell them apart.
 */
@delegate:ResourceContentHash(-0x2B398F47)
internal val Res.string.diag_short_join: StringResource by lazy {
      StringResource("string:diag_short_join", "diag_short_join", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 1533, 39),
      ))
    }

/**
 * Same size, 39, as the two items before it, at 1573 to 1611.
 */
@delegate:ResourceContentHash(0x196EAD32)
internal val Res.string.diag_short_line: StringResource by lazy {
      StringResource("string:diag_short_line", "diag_short_line", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 1573, 39),
      ))
    }

/**
 * 54 bytes from 1613.
 */
@delegate:ResourceContentHash(0x2BBED590)
internal val Res.string.diag_short_rest_ok: StringResource by lazy {
      StringResource("string:diag_short_rest_ok", "diag_short_rest_ok", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 1613, 54),
      ))
    }

/**
 * 1668 plus 59 reaches 1727, and diag_short_site_failed starts at 1728.
 */
@delegate:ResourceContentHash(0x6793FDDB)
internal val Res.string.diag_short_service_down: StringResource by lazy {
      StringResource("string:diag_short_service_down", "diag_short_service_down", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 1668, 59),
      ))
    }

/**
 * Bytes 1728 to 1777.
 */
@delegate:ResourceContentHash(-0x26DFC046)
internal val Res.string.diag_short_site_failed: StringResource by lazy {
      StringResource("string:diag_short_site_failed", "diag_short_site_failed", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 1728, 50),
      ))
    }

/**
 * 48 bytes from 1779 to 1826.
 */
@delegate:ResourceContentHash(0x3EEBFA63)
internal val Res.string.diag_short_site_http: StringResource by lazy {
      StringResource("string:diag_short_site_http", "diag_short_site_http", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 1779, 48),
      ))
    }

/**
 * Ends at 1873; diag_site_dns_failed continues at 1875.
 */
@delegate:ResourceContentHash(-0x3A5190E5)
internal val Res.string.diag_short_site_ok: StringResource by lazy {
      StringResource("string:diag_short_site_ok", "diag_short_site_ok", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 1828, 46),
      ))
    }

/**
 * 52 bytes from 1875.
 */
@delegate:ResourceContentHash(0x8D4202E)
internal val Res.string.diag_site_dns_failed: StringResource by lazy {
      StringResource("string:diag_site_dns_failed", "diag_site_dns_failed", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 1875, 52),
      ))
    }

/**
 * Bytes 1928 through 1962.
 */
@delegate:ResourceContentHash(0x17D27AED)
internal val Res.string.diag_site_error: StringResource by lazy {
      StringResource("string:diag_site_error", "diag_site_error", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 1928, 35),
      ))
    }

/**
 * 92 bytes from 1964 to 2055.
 */
@delegate:ResourceContentHash(-0x38BD31A2)
internal val Res.string.diag_site_failed: StringResource by lazy {
      StringResource("string:diag_site_failed", "diag_site_failed", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 1964, 92),
      ))
    }

/**
 * At 204 bytes, the longest item in this batch, running 2057 to 2260; the size alone does not
 * change how the library reads it.
 */
@delegate:ResourceContentHash(-0x34BA9BA3)
internal val Res.string.diag_site_http_error: StringResource by lazy {
      StringResource("string:diag_site_http_error", "diag_site_http_error", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 2057, 204),
      ))
    }

/**
 * 108 bytes starting at 2262, ending at 2369.
 */
@delegate:ResourceContentHash(-0x485A78EF)
internal val Res.string.diag_site_not_tested: StringResource by lazy {
      StringResource("string:diag_site_not_tested", "diag_site_not_tested", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 2262, 108),
      ))
    }

/**
 * 2371 plus 72 ends at 2443.
 */
@delegate:ResourceContentHash(-0x2BD2F9C0)
internal val Res.string.diag_site_ok: StringResource by lazy {
      StringResource("string:diag_site_ok", "diag_site_ok", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 2371, 72),
      ))
    }

/**
 * Bytes 2444 to 2480.
 */
@delegate:ResourceContentHash(0x143A62A5)
internal val Res.string.diag_site_refused: StringResource by lazy {
      StringResource("string:diag_site_refused", "diag_site_refused", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 2444, 37),
      ))
    }

/**
 * 43 bytes from 2482.
 */
@delegate:ResourceContentHash(-0x7B9E7953)
internal val Res.string.diag_site_reset: StringResource by lazy {
      StringResource("string:diag_site_reset", "diag_site_reset", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 2482, 43),
      ))
    }

/**
 * 2526 to 2558, then diag_site_tls_failed at 2560.
 */
@delegate:ResourceContentHash(0x47535863)
internal val Res.string.diag_site_timeout: StringResource by lazy {
      StringResource("string:diag_site_timeout", "diag_site_timeout", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 2526, 33),
      ))
    }

/**
 * 52 bytes ending at 2611; the next offset, 2613, belongs to diag_switched_entry.
 */
@delegate:ResourceContentHash(0x7E5B0E12)
internal val Res.string.diag_site_tls_failed: StringResource by lazy {
      StringResource("string:diag_site_tls_failed", "diag_site_tls_failed", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 2560, 52),
      ))
    }

/**
 * Placed at 2685, right after diag_switched_entry ends at 2683, another pair stored out of key
 * order.
 */
@delegate:ResourceContentHash(0xA2D3665)
internal val Res.string.diag_switched: StringResource by lazy {
      StringResource("string:diag_switched", "diag_switched", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 2685, 85),
      ))
    }

/**
 * 71 bytes from 2613, ahead of diag_switched in the file.
 */
@delegate:ResourceContentHash(-0x5010173E)
internal val Res.string.diag_switched_entry: StringResource by lazy {
      StringResource("string:diag_switched_entry", "diag_switched_entry", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 2613, 71),
      ))
    }

/**
 * Bytes 2771 to 2816.
 */
@delegate:ResourceContentHash(0x2966DC0)
internal val Res.string.diag_tail_down: StringResource by lazy {
      StringResource("string:diag_tail_down", "diag_tail_down", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 2771, 46),
      ))
    }

/**
 * 82 bytes from 2818 to 2899.
 */
@delegate:ResourceContentHash(-0x5486857B)
internal val Res.string.diag_tail_exit_bad: StringResource by lazy {
      StringResource("string:diag_tail_exit_bad", "diag_tail_exit_bad", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 2818, 82),
      ))
    }

/**
 * 2901 plus 107 reaches 3008, where diag_tail_ok begins one byte later.
 */
@delegate:ResourceContentHash(-0x69336F3B)
internal val Res.string.diag_tail_handshake_bad: StringResource by lazy {
      StringResource("string:diag_tail_handshake_bad", "diag_tail_handshake_bad", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 2901, 107),
      ))
    }

/**
 * Bytes 3009 through 3080.
 */
@delegate:ResourceContentHash(-0x43CA7F71)
internal val Res.string.diag_tail_ok: StringResource by lazy {
      StringResource("string:diag_tail_ok", "diag_tail_ok", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 3009, 72),
      ))
    }

/**
 * Its 34 bytes from 3082 end at 3115, the last byte of strings_diagnostics referenced in this
 * batch.
 */
@delegate:ResourceContentHash(-0x2B398F47)
internal val Res.string.diag_where: StringResource by lazy {
      StringResource("string:diag_where", "diag_where", setOf(
        ResourceItem(setOf(), "${MD}values/strings_diagnostics.commonMain.cvr", 3082, 34),
      ))
    }

/**
 * 38 bytes from 4208 in strings_docs, ending at 4245.
 */
@delegate:ResourceContentHash(-0x5435E194)
internal val Res.string.doc_help_title: StringResource by lazy {
      StringResource("string:doc_help_title", "doc_help_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_docs.commonMain.cvr", 4208, 38),
      ))
    }

/**
 * 26 bytes at 1675 to 1700 of strings_services, one byte longer than diag_list_sep despite sharing
 * its hash value.
 */
@delegate:ResourceContentHash(0x186EDF)
internal val Res.string.entry_list_sep: StringResource by lazy {
      StringResource("string:entry_list_sep", "entry_list_sep", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 1675, 26),
      ))
    }

/**
 * Bytes 1702 to 1732.
 */
@delegate:ResourceContentHash(0x29577282)
internal val Res.string.entry_n: StringResource by lazy {
      StringResource("string:entry_n", "entry_n", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 1702, 31),
      ))
    }

/**
 * 42 bytes from 1734.
 */
@delegate:ResourceContentHash(-0x5FA913B4)
internal val Res.string.exit_proxy: StringResource by lazy {
      StringResource("string:exit_proxy", "exit_proxy", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 1734, 42),
      ))
    }

/**
 * 1777 plus 55 ends at 1831, one byte before fail_blocked_text.
 */
@delegate:ResourceContentHash(-0x2927B822)
internal val Res.string.exit_tunnel: StringResource by lazy {
      StringResource("string:exit_tunnel", "exit_tunnel", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 1777, 55),
      ))
    }

/**
 * 81 bytes from offset 10, ending at 90 in strings_export.
 */
@delegate:ResourceContentHash(-0x9B4E085)
internal val Res.string.export_copied: StringResource by lazy {
      StringResource("string:export_copied", "export_copied", setOf(
        ResourceItem(setOf(), "${MD}values/strings_export.commonMain.cvr", 10, 81),
      ))
    }

/**
 * Starts at 92 and runs 39 bytes to 130.
 */
@delegate:ResourceContentHash(-0x76813045)
internal val Res.string.export_copy: StringResource by lazy {
      StringResource("string:export_copy", "export_copy", setOf(
        ResourceItem(setOf(), "${MD}values/strings_export.commonMain.cvr", 92, 39),
      ))
    }

/**
 * Bytes 132 to 162; export_files_sub follows at 164, ahead of export_files.
 */
@delegate:ResourceContentHash(-0x12929B69)
internal val Res.string.export_download: StringResource by lazy {
      StringResource("string:export_download", "export_download", setOf(
        ResourceItem(setOf(), "${MD}values/strings_export.commonMain.cvr", 132, 31),
      ))
    }

/**
 * At 225, after export_files_sub's range of 164 to 223.
 */
@delegate:ResourceContentHash(-0x61311FEB)
internal val Res.string.export_files: StringResource by lazy {
      StringResource("string:export_files", "export_files", setOf(
        ResourceItem(setOf(), "${MD}values/strings_export.commonMain.cvr", 225, 36),
      ))
    }

/**
 * 60 bytes stored before export_files, another item out of key order.
 */
@delegate:ResourceContentHash(-0x3EBB665B)
internal val Res.string.export_files_sub: StringResource by lazy {
      StringResource("string:export_files_sub", "export_files_sub", setOf(
        ResourceItem(setOf(), "${MD}values/strings_export.commonMain.cvr", 164, 60),
      ))
    }

/**
 * 262 plus 43 ends at 304.
 */
@delegate:ResourceContentHash(0x44C35D7E)
internal val Res.string.export_link: StringResource by lazy {
      StringResource("string:export_link", "export_link", setOf(
        ResourceItem(setOf(), "${MD}values/strings_export.commonMain.cvr", 262, 43),
      ))
    }

/**
 * Bytes 306 to 347.
 */
@delegate:ResourceContentHash(-0x6404EC01)
internal val Res.string.export_load_failed: StringResource by lazy {
      StringResource("string:export_load_failed", "export_load_failed", setOf(
        ResourceItem(setOf(), "${MD}values/strings_export.commonMain.cvr", 306, 42),
      ))
    }

/**
 * 83 bytes from 349 through 431.
 */
@delegate:ResourceContentHash(0x54219E4A)
internal val Res.string.export_public_title: StringResource by lazy {
      StringResource("string:export_public_title", "export_public_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_export.commonMain.cvr", 349, 83),
      ))
    }

/**
 * 66 bytes starting at 433.
 */
@delegate:ResourceContentHash(-0x1AF5FD0E)
internal val Res.string.export_save_failed: StringResource by lazy {
      StringResource("string:export_save_failed", "export_save_failed", setOf(
        ResourceItem(setOf(), "${MD}values/strings_export.commonMain.cvr", 433, 66),
      ))
    }

/**
 * Bytes 500 to 537.
 */
@delegate:ResourceContentHash(-0x5AFB7B88)
internal val Res.string.export_save_qr: StringResource by lazy {
      StringResource("string:export_save_qr", "export_save_qr", setOf(
        ResourceItem(setOf(), "${MD}values/strings_export.commonMain.cvr", 500, 38),
      ))
    }

/**
 * 48 bytes from 539.
 */
@delegate:ResourceContentHash(0x7586757F)
internal val Res.string.export_saved: StringResource by lazy {
      StringResource("string:export_saved", "export_saved", setOf(
        ResourceItem(setOf(), "${MD}values/strings_export.commonMain.cvr", 539, 48),
      ))
    }

/**
 * 91 bytes from 588, ending at 678.
 */
@delegate:ResourceContentHash(-0x43554C2F)
internal val Res.string.export_scan: StringResource by lazy {
      StringResource("string:export_scan", "export_scan", setOf(
        ResourceItem(setOf(), "${MD}values/strings_export.commonMain.cvr", 588, 91),
      ))
    }

/**
 * Ends at 715, the last byte of strings_export referenced in this batch.
 */
@delegate:ResourceContentHash(-0x3AA95273)
internal val Res.string.export_title: StringResource by lazy {
      StringResource("string:export_title", "export_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_export.commonMain.cvr", 680, 36),
      ))
    }

/**
 * 181 bytes from 1833, ending at 2013.
 */
@delegate:ResourceContentHash(-0x580F3D09)
internal val Res.string.fail_blocked_text: StringResource by lazy {
      StringResource("string:fail_blocked_text", "fail_blocked_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 1833, 181),
      ))
    }

/**
 * 110 bytes, 2015 through 2124.
 */
@delegate:ResourceContentHash(-0x411EBA7F)
internal val Res.string.fail_blocked_title: StringResource by lazy {
      StringResource("string:fail_blocked_title", "fail_blocked_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 2015, 110),
      ))
    }

/**
 * Bytes 2126 to 2165.
 */
@delegate:ResourceContentHash(0x5E8C2301)
internal val Res.string.fail_checked: StringResource by lazy {
      StringResource("string:fail_checked", "fail_checked", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 2126, 40),
      ))
    }

/**
 * 198 bytes from 2167, the second-longest item here after diag_site_http_error.
 */
@delegate:ResourceContentHash(0x3F421F39)
internal val Res.string.fail_core_text: StringResource by lazy {
      StringResource("string:fail_core_text", "fail_core_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 2167, 198),
      ))
    }

/**
 * 2366 plus 63 reaches 2429.
 */
@delegate:ResourceContentHash(-0x1B4744AE)
internal val Res.string.fail_core_title: StringResource by lazy {
      StringResource("string:fail_core_title", "fail_core_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 2366, 63),
      ))
    }

/**
 * Bytes 2430 to 2494.
 */
@delegate:ResourceContentHash(-0x60DB976F)
internal val Res.string.fail_entries_text: StringResource by lazy {
      StringResource("string:fail_entries_text", "fail_entries_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 2430, 65),
      ))
    }

/**
 * 84 bytes from 2496.
 */
@delegate:ResourceContentHash(-0x7AFF32D9)
internal val Res.string.fail_entries_timeout: StringResource by lazy {
      StringResource("string:fail_entries_timeout", "fail_entries_timeout", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 2496, 84),
      ))
    }

/**
 * 42 bytes ending at 2622; fail_exit_row_text comes next at 2624.
 */
@delegate:ResourceContentHash(0x6169D3FF)
internal val Res.string.fail_entry_timeout: StringResource by lazy {
      StringResource("string:fail_entry_timeout", "fail_entry_timeout", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 2581, 42),
      ))
    }

/**
 * At 2671, after fail_exit_row_text, so the _text item precedes its shorter-named sibling in the
 * file.
 */
@delegate:ResourceContentHash(-0x2A1F7EC9)
internal val Res.string.fail_exit_row: StringResource by lazy {
      StringResource("string:fail_exit_row", "fail_exit_row", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 2671, 45),
      ))
    }

/**
 * 46 bytes from 2624 to 2669.
 */
@delegate:ResourceContentHash(0x8DBD93A)
internal val Res.string.fail_exit_row_text: StringResource by lazy {
      StringResource("string:fail_exit_row_text", "fail_exit_row_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 2624, 46),
      ))
    }

/**
 * 130 bytes from 2717 through 2846.
 */
@delegate:ResourceContentHash(-0x7FF9B148)
internal val Res.string.fail_exit_text: StringResource by lazy {
      StringResource("string:fail_exit_text", "fail_exit_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 2717, 130),
      ))
    }

/**
 * Bytes 2848 to 2918.
 */
@delegate:ResourceContentHash(0x73E706BE)
internal val Res.string.fail_exit_title: StringResource by lazy {
      StringResource("string:fail_exit_title", "fail_exit_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 2848, 71),
      ))
    }

/**
 * 77 bytes from 2920.
 */
@delegate:ResourceContentHash(-0x9D0060F)
internal val Res.string.fail_expired_text: StringResource by lazy {
      StringResource("string:fail_expired_text", "fail_expired_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 2920, 77),
      ))
    }

/**
 * 2998 plus 46 ends at 3044, where fail_hs_row_text starts one byte later.
 */
@delegate:ResourceContentHash(-0x5F80993A)
internal val Res.string.fail_expired_title: StringResource by lazy {
      StringResource("string:fail_expired_title", "fail_expired_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 2998, 46),
      ))
    }

/**
 * At 3130, after fail_hs_row_text's range of 3045 to 3128.
 */
@delegate:ResourceContentHash(-0x7E1E1842)
internal val Res.string.fail_hs_row: StringResource by lazy {
      StringResource("string:fail_hs_row", "fail_hs_row", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 3130, 59),
      ))
    }

/**
 * 84 bytes stored before fail_hs_row.
 */
@delegate:ResourceContentHash(0x36AC9B1F)
internal val Res.string.fail_hs_row_text: StringResource by lazy {
      StringResource("string:fail_hs_row_text", "fail_hs_row_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 3045, 84),
      ))
    }

/**
 * 140 bytes from 3190 to 3329.
 */
@delegate:ResourceContentHash(0x2AD90724)
internal val Res.string.fail_hs_text: StringResource by lazy {
      StringResource("string:fail_hs_text", "fail_hs_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 3190, 140),
      ))
    }

/**
 * Bytes 3331 to 3387; the next offset, 3389, belongs to fail_net_bad_desktop.
 */
@delegate:ResourceContentHash(-0x28A92017)
internal val Res.string.fail_hs_title: StringResource by lazy {
      StringResource("string:fail_hs_title", "fail_hs_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 3331, 57),
      ))
    }

/**
 * At 3709, after all five of its variant keys, which fill 3389 to 3707.
 */
@delegate:ResourceContentHash(0x4776FFA9)
internal val Res.string.fail_net_bad: StringResource by lazy {
      StringResource("string:fail_net_bad", "fail_net_bad", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 3709, 44),
      ))
    }

/**
 * First of the fail_net_bad group in the file, 52 bytes from 3389.
 */
@delegate:ResourceContentHash(-0x4DE33858)
internal val Res.string.fail_net_bad_desktop: StringResource by lazy {
      StringResource("string:fail_net_bad_desktop", "fail_net_bad_desktop", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 3389, 52),
      ))
    }

/**
 * Also 52 bytes, starting at 3442 right after the desktop variant.
 */
@delegate:ResourceContentHash(-0x1C73A8B2)
internal val Res.string.fail_net_bad_ios: StringResource by lazy {
      StringResource("string:fail_net_bad_ios", "fail_net_bad_ios", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 3442, 52),
      ))
    }

/**
 * 69 bytes at 3639, after both the desktop and ios text variants.
 */
@delegate:ResourceContentHash(-0x5D1B7C80)
internal val Res.string.fail_net_bad_text: StringResource by lazy {
      StringResource("string:fail_net_bad_text", "fail_net_bad_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 3639, 69),
      ))
    }

/**
 * Same size, 69, as fail_net_bad_text, at 3495 to 3563.
 */
@delegate:ResourceContentHash(-0x294520AB)
internal val Res.string.fail_net_bad_text_desktop: StringResource by lazy {
      StringResource("string:fail_net_bad_text_desktop", "fail_net_bad_text_desktop", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 3495, 69),
      ))
    }

/**
 * Shares its hash value with fail_net_bad_text while being 73 bytes at 3565 versus 69 at 3639.
 */
@delegate:ResourceContentHash(-0x5D1B7C80)
internal val Res.string.fail_net_bad_text_ios: StringResource by lazy {
      StringResource("string:fail_net_bad_text_ios", "fail_net_bad_text_ios", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 3565, 73),
      ))
    }

/**
 * 43 bytes from 3815, ending at 3857, the highest byte of strings_services referenced here.
 */
@delegate:ResourceContentHash(-0x1E43DF02)
internal val Res.string.fail_net_ok: StringResource by lazy {
      StringResource("string:fail_net_ok", "fail_net_ok", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 3815, 43),
      ))
    }

/**
 * Bytes 3754 to 3813, stored ahead of fail_net_ok.
 */
@delegate:ResourceContentHash(0x1FD618FF)
internal val Res.string.fail_net_ok_text: StringResource by lazy {
      StringResource("string:fail_net_ok_text", "fail_net_ok_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 3754, 60),
      ))
    }
