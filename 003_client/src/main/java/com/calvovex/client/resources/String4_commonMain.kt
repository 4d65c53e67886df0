/*
 * Declares one lazily built StringResource per text key as an extension property on Res.string,
 * plus a collector that registers all 100 of them in a caller-supplied map under their keys. Each
 * resource has a single default ResourceItem that points at a byte range inside one of two .cvr
 * files under the MD directory: the first 71 declarations use strings_config and the last 29 use
 * strings_services. Nothing is read from disk here, because a StringResource only records an id, a
 * key and where the text lives. Reading a property, or calling the collector, runs that property's
 * lazy initializer once, and later reads get the same instance back. The file-level opt-in is what
 * allows ResourceContentHash, ResourceItem and the collector's InternalResourceApi marker to be
 * used without a warning at each site.
 */
@file:OptIn(InternalResourceApi::class)

package com.calvovex.client.resources

import kotlin.collections.emptySet
import kotlin.collections.setOf
import kotlin.lazy
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Directory prefix joined to each item path through the ${MD} template, so
 * "${MD}values/strings_config.commonMain.cvr" becomes this text followed by
 * values/strings_config.commonMain.cvr. It ends in a slash, which is why the joined paths do not
 * start with one. Changing it moves all 100 items at once, and it is private, so no other file can
 * depend on it.
 */
private const val MD: String = "composeResources/com.calvovex.client.resources/"

/**
 * Every block in this file has the same shape: an annotation carrying an integer, an internal
 * extension property on Res.string, and a lazy delegate that builds a StringResource. The id is
 * "string:" followed by the key, and the key matches both the property name and the literal used
 * in the collector below. If one of these three spellings is renamed, the others must be renamed
 * with it, or the map entry and the resource will no longer agree.
 */
@ResourceContentHash(97576809)
internal val Res.string.config_sort: StringResource by lazy {
      // Offset 21631 and size 39 cover bytes 21631 to 21669. Byte 21670 is skipped, and
      // config_source_chain begins at 21671. In the file this entry comes after
      // config_sorted_default and config_sorted_latency, even though it is declared before them
      // here.
      StringResource(
  id = "string:config_sort", 
    key = "config_sort", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 21631,
      size = 39,
    ))
)
  }
    

/**
 * This is the lowest offset among the strings_config entries here. 21519 + 57 = 21576 is one past
 * the last byte, and config_sorted_latency starts at 21577. Across both files in this listing,
 * each range ends exactly one byte before the next one begins.
 */
@ResourceContentHash(833337778)
internal val Res.string.config_sorted_default: StringResource by lazy {
      StringResource(
  id = "string:config_sorted_default", 
    key = "config_sorted_default", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 21519,
      size = 57,
    ))
)
  }
    

/**
 * This entry is declared after config_sort but stored before it. Its range is 21577 to 21629,
 * which ends two bytes before config_sort's 21631. Offsets therefore follow the file's byte
 * layout, not the order of the declarations in this source.
 */
@ResourceContentHash(-1607544534)
internal val Res.string.config_sorted_latency: StringResource by lazy {
      StringResource(
  id = "string:config_sorted_latency", 
    key = "config_sorted_latency", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 21577,
      size = 53,
    ))
)
  }
    

/**
 * 21671 + 43 = 21714, and config_source_mine starts at 21715. If a size did not match the stored
 * bytes, the read would either cut this text short or run past the gap into the next entry's
 * bytes.
 */
@ResourceContentHash(1448464052)
internal val Res.string.config_source_chain: StringResource by lazy {
      StringResource(
  id = "string:config_source_chain", 
    key = "config_source_chain", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 21671,
      size = 43,
    ))
)
  }
    

/**
 * Covers bytes 21715 to 21756. The three config_source_* entries are packed back to back from
 * 21671 up to 21798, in the same order as they are declared.
 */
@ResourceContentHash(-2133656224)
internal val Res.string.config_source_mine: StringResource by lazy {
      StringResource(
  id = "string:config_source_mine", 
    key = "config_source_mine", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 21715,
      size = 42,
    ))
)
  }
    

/**
 * 21758 + 41 = 21799, with config_sub_add_title next at 21800. The file layout and the declaration
 * order agree for the source and sub_add entries.
 */
@ResourceContentHash(-324988456)
internal val Res.string.config_source_sub: StringResource by lazy {
      StringResource(
  id = "string:config_source_sub", 
    key = "config_source_sub", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 21758,
      size = 41,
    ))
)
  }
    

/**
 * Covers bytes 21800 to 21843, followed by config_sub_bad_url at 21845. Changing a size in
 * strings_config would shift every later offset in that file by the same amount.
 */
@ResourceContentHash(-1278853422)
internal val Res.string.config_sub_add_title: StringResource by lazy {
      StringResource(
  id = "string:config_sub_add_title", 
    key = "config_sub_add_title", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 21800,
      size = 44,
    ))
)
  }
    

/**
 * This range, 21845 to 21938, is 94 bytes, which is more than twice the size of most nearby
 * entries. 21845 + 94 = 21939, and config_sub_delete_chains begins at 21940.
 */
@ResourceContentHash(-1166984243)
internal val Res.string.config_sub_bad_url: StringResource by lazy {
      StringResource(
  id = "string:config_sub_bad_url", 
    key = "config_sub_bad_url", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 21845,
      size = 94,
    ))
)
  }
    

/**
 * Stored last of the five config_sub_delete* and config_sub_deleted entries. Those entries run
 * from 21940 to 22315 in the order delete_chains, delete_text, delete_title, deleted, then this
 * one at 22267 to 22315. That order is the reverse of how this source lists the shorter key first.
 */
@ResourceContentHash(273685329)
internal val Res.string.config_sub_delete: StringResource by lazy {
      StringResource(
  id = "string:config_sub_delete", 
    key = "config_sub_delete", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 22267,
      size = 49,
    ))
)
  }
    

/**
 * At 108 bytes (21940 to 22047), this is one of the larger config entries. It is the first of the
 * delete group in the file, even though config_sub_delete is declared above it.
 */
@ResourceContentHash(1354403345)
internal val Res.string.config_sub_delete_chains: StringResource by lazy {
      StringResource(
  id = "string:config_sub_delete_chains", 
    key = "config_sub_delete_chains", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 21940,
      size = 108,
    ))
)
  }
    

/**
 * 22049 + 86 = 22135, and config_sub_delete_title starts at 22136. This text sits between
 * delete_chains and delete_title with one skipped byte on each side.
 */
@ResourceContentHash(-407053209)
internal val Res.string.config_sub_delete_text: StringResource by lazy {
      StringResource(
  id = "string:config_sub_delete_text", 
    key = "config_sub_delete_text", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 22049,
      size = 86,
    ))
)
  }
    

/**
 * Covers bytes 22136 to 22202. config_sub_deleted follows at 22204, and config_sub_delete comes
 * only after that, at 22267.
 */
@ResourceContentHash(880403410)
internal val Res.string.config_sub_delete_title: StringResource by lazy {
      StringResource(
  id = "string:config_sub_delete_title", 
    key = "config_sub_delete_title", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 22136,
      size = 67,
    ))
)
  }
    

/**
 * 22204 + 62 = 22266, and the next range, config_sub_delete at 22267, starts one byte later. This
 * shows that a shorter key can be stored after longer keys that begin with the same text.
 */
@ResourceContentHash(346611849)
internal val Res.string.config_sub_deleted: StringResource by lazy {
      StringResource(
  id = "string:config_sub_deleted", 
    key = "config_sub_deleted", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 22204,
      size = 62,
    ))
)
  }
    

/**
 * Covers bytes 22317 to 22357. config_sub_edited follows directly at 22359, so the edit pair
 * matches the declaration order.
 */
@ResourceContentHash(1825189062)
internal val Res.string.config_sub_edit_title: StringResource by lazy {
      StringResource(
  id = "string:config_sub_edit_title", 
    key = "config_sub_edit_title", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 22317,
      size = 41,
    ))
)
  }
    

/**
 * 22359 + 37 = 22396, and config_sub_every begins at 22397. This is one of the smaller config
 * sizes.
 */
@ResourceContentHash(-1852260348)
internal val Res.string.config_sub_edited: StringResource by lazy {
      StringResource(
  id = "string:config_sub_edited", 
    key = "config_sub_edited", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 22359,
      size = 37,
    ))
)
  }
    

/**
 * Covers bytes 22397 to 22440. The next stored entry is config_sub_exists_update at 22442, not
 * config_sub_exists.
 */
@ResourceContentHash(1233425907)
internal val Res.string.config_sub_every: StringResource by lazy {
      StringResource(
  id = "string:config_sub_every", 
    key = "config_sub_every", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 22397,
      size = 44,
    ))
)
  }
    

/**
 * Stored after config_sub_exists_update. 22591 + 85 = 22676, and config_sub_fail_none then begins
 * at 22677.
 */
@ResourceContentHash(-1205597369)
internal val Res.string.config_sub_exists: StringResource by lazy {
      StringResource(
  id = "string:config_sub_exists", 
    key = "config_sub_exists", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 22591,
      size = 85,
    ))
)
  }
    

/**
 * At 148 bytes (22442 to 22589), this is the largest size among the strings_config entries in this
 * listing. config_sub_fail_stopped is next largest at 143.
 */
@ResourceContentHash(2102058753)
internal val Res.string.config_sub_exists_update: StringResource by lazy {
      StringResource(
  id = "string:config_sub_exists_update", 
    key = "config_sub_exists_update", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 22442,
      size = 148,
    ))
)
  }
    

/**
 * The four fail entries are stored contiguously in declaration order, from 22677 up to 23008. This
 * one covers 22677 to 22736.
 */
@ResourceContentHash(-724213728)
internal val Res.string.config_sub_fail_none: StringResource by lazy {
      StringResource(
  id = "string:config_sub_fail_none", 
    key = "config_sub_fail_none", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 22677,
      size = 60,
    ))
)
  }
    

/**
 * 22738 + 85 = 22823, and config_sub_fail_stopped starts at 22824.
 */
@ResourceContentHash(-1015101724)
internal val Res.string.config_sub_fail_still: StringResource by lazy {
      StringResource(
  id = "string:config_sub_fail_still", 
    key = "config_sub_fail_still", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 22738,
      size = 85,
    ))
)
  }
    

/**
 * Covers bytes 22824 to 22966, which is 143 bytes. config_sub_failed follows at 22968.
 */
@ResourceContentHash(-1760077519)
internal val Res.string.config_sub_fail_stopped: StringResource by lazy {
      StringResource(
  id = "string:config_sub_fail_stopped", 
    key = "config_sub_fail_stopped", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 22824,
      size = 143,
    ))
)
  }
    

/**
 * 22968 + 41 = 23009, and config_sub_fetch_failed starts at 23010. This closes the fail group.
 */
@ResourceContentHash(1321886311)
internal val Res.string.config_sub_failed: StringResource by lazy {
      StringResource(
  id = "string:config_sub_failed", 
    key = "config_sub_failed", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 22968,
      size = 41,
    ))
)
  }
    

/**
 * The five fetch entries occupy 23010 to 23321 in declaration order: fetch_failed, fetch_idle,
 * fetch_ok, fetched, fetching.
 */
@ResourceContentHash(-264942245)
internal val Res.string.config_sub_fetch_failed: StringResource by lazy {
      StringResource(
  id = "string:config_sub_fetch_failed", 
    key = "config_sub_fetch_failed", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 23010,
      size = 43,
    ))
)
  }
    

/**
 * At 101 bytes (23054 to 23154), this is the longest of the fetch group. 23054 + 101 = 23155, and
 * config_sub_fetch_ok begins at 23156.
 */
@ResourceContentHash(-1566542372)
internal val Res.string.config_sub_fetch_idle: StringResource by lazy {
      StringResource(
  id = "string:config_sub_fetch_idle", 
    key = "config_sub_fetch_idle", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 23054,
      size = 101,
    ))
)
  }
    

/**
 * Covers bytes 23156 to 23222. config_sub_fetched follows at 23224.
 */
@ResourceContentHash(-1247265873)
internal val Res.string.config_sub_fetch_ok: StringResource by lazy {
      StringResource(
  id = "string:config_sub_fetch_ok", 
    key = "config_sub_fetch_ok", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 23156,
      size = 67,
    ))
)
  }
    

/**
 * 23224 + 46 = 23270, and config_sub_fetching begins at 23271.
 */
@ResourceContentHash(-2120029911)
internal val Res.string.config_sub_fetched: StringResource by lazy {
      StringResource(
  id = "string:config_sub_fetched", 
    key = "config_sub_fetched", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 23224,
      size = 46,
    ))
)
  }
    

/**
 * Covers bytes 23271 to 23321. config_sub_interval follows at 23323.
 */
@ResourceContentHash(869974700)
internal val Res.string.config_sub_fetching: StringResource by lazy {
      StringResource(
  id = "string:config_sub_fetching", 
    key = "config_sub_fetching", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 23271,
      size = 51,
    ))
)
  }
    

/**
 * 23323 + 43 = 23366, and config_sub_label starts at 23367.
 */
@ResourceContentHash(-2100666904)
internal val Res.string.config_sub_interval: StringResource by lazy {
      StringResource(
  id = "string:config_sub_interval", 
    key = "config_sub_interval", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 23323,
      size = 43,
    ))
)
  }
    

/**
 * Covers bytes 23367 to 23398, which is 32 bytes. config_sub_manual follows at 23400.
 */
@ResourceContentHash(-889580695)
internal val Res.string.config_sub_label: StringResource by lazy {
      StringResource(
  id = "string:config_sub_label", 
    key = "config_sub_label", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 23367,
      size = 32,
    ))
)
  }
    

/**
 * 23400 + 33 = 23433. The next stored entry is config_sub_menu_detail_sub at 23434, not
 * config_sub_menu.
 */
@ResourceContentHash(800761147)
internal val Res.string.config_sub_manual: StringResource by lazy {
      StringResource(
  id = "string:config_sub_manual", 
    key = "config_sub_manual", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 23400,
      size = 33,
    ))
)
  }
    

/**
 * Stored last of the four menu entries. The file order is menu_detail_sub (23434), menu_detail
 * (23509), menu_edit (23556), then this one at 23609 to 23659. That is almost the reverse of the
 * order in which they are declared.
 */
@ResourceContentHash(-1514374257)
internal val Res.string.config_sub_menu: StringResource by lazy {
      StringResource(
  id = "string:config_sub_menu", 
    key = "config_sub_menu", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 23609,
      size = 51,
    ))
)
  }
    

/**
 * Covers bytes 23509 to 23554. Its offset is lower than config_sub_menu_edit's but higher than
 * config_sub_menu_detail_sub's, even though this one is declared before both.
 */
@ResourceContentHash(-843738031)
internal val Res.string.config_sub_menu_detail: StringResource by lazy {
      StringResource(
  id = "string:config_sub_menu_detail", 
    key = "config_sub_menu_detail", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 23509,
      size = 46,
    ))
)
  }
    

/**
 * The lowest offset of the menu group. 23434 + 74 = 23508, and config_sub_menu_detail begins at
 * 23509.
 */
@ResourceContentHash(1789909507)
internal val Res.string.config_sub_menu_detail_sub: StringResource by lazy {
      StringResource(
  id = "string:config_sub_menu_detail_sub", 
    key = "config_sub_menu_detail_sub", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 23434,
      size = 74,
    ))
)
  }
    

/**
 * 23556 + 52 = 23608, and config_sub_menu starts at 23609.
 */
@ResourceContentHash(668573502)
internal val Res.string.config_sub_menu_edit: StringResource by lazy {
      StringResource(
  id = "string:config_sub_menu_edit", 
    key = "config_sub_menu_edit", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 23556,
      size = 52,
    ))
)
  }
    

/**
 * Stored after config_sub_name_hint (23661 to 23728). 23730 + 31 = 23761, and
 * config_sub_nodes_none begins at 23762.
 */
@ResourceContentHash(-1857558269)
internal val Res.string.config_sub_name: StringResource by lazy {
      StringResource(
  id = "string:config_sub_name", 
    key = "config_sub_name", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 23730,
      size = 31,
    ))
)
  }
    

/**
 * Covers bytes 23661 to 23728 and comes directly after config_sub_menu, ahead of config_sub_name
 * in the file.
 */
@ResourceContentHash(-1478876859)
internal val Res.string.config_sub_name_hint: StringResource by lazy {
      StringResource(
  id = "string:config_sub_name_hint", 
    key = "config_sub_name_hint", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 23661,
      size = 68,
    ))
)
  }
    

/**
 * Stored after config_sub_nodes_none and config_sub_nodes_sorted. 23904 + 32 = 23936, and
 * config_sub_not_url begins at 23937.
 */
@ResourceContentHash(-1010629202)
internal val Res.string.config_sub_nodes: StringResource by lazy {
      StringResource(
  id = "string:config_sub_nodes", 
    key = "config_sub_nodes", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 23904,
      size = 32,
    ))
)
  }
    

/**
 * Covers bytes 23762 to 23838. It is the first of the three nodes entries in the file.
 */
@ResourceContentHash(-2003167033)
internal val Res.string.config_sub_nodes_none: StringResource by lazy {
      StringResource(
  id = "string:config_sub_nodes_none", 
    key = "config_sub_nodes_none", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 23762,
      size = 77,
    ))
)
  }
    

/**
 * 23840 + 63 = 23903, and config_sub_nodes starts at 23904.
 */
@ResourceContentHash(-1711917320)
internal val Res.string.config_sub_nodes_sorted: StringResource by lazy {
      StringResource(
  id = "string:config_sub_nodes_sorted", 
    key = "config_sub_nodes_sorted", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 23840,
      size = 63,
    ))
)
  }
    

/**
 * Covers bytes 23937 to 24010, which is 74 bytes. config_sub_refresh_failed follows at 24012.
 */
@ResourceContentHash(-1839389874)
internal val Res.string.config_sub_not_url: StringResource by lazy {
      StringResource(
  id = "string:config_sub_not_url", 
    key = "config_sub_not_url", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 23937,
      size = 74,
    ))
)
  }
    

/**
 * Stored after config_sub_refresh_failed and config_sub_refreshed. 24139 + 42 = 24181, and
 * config_sub_result_fail begins at 24182.
 */
@ResourceContentHash(-608553749)
internal val Res.string.config_sub_refresh: StringResource by lazy {
      StringResource(
  id = "string:config_sub_refresh", 
    key = "config_sub_refresh", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 24139,
      size = 42,
    ))
)
  }
    

/**
 * Covers bytes 24012 to 24072, and it comes first among the three refresh entries in the file.
 */
@ResourceContentHash(-1234969485)
internal val Res.string.config_sub_refresh_failed: StringResource by lazy {
      StringResource(
  id = "string:config_sub_refresh_failed", 
    key = "config_sub_refresh_failed", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 24012,
      size = 61,
    ))
)
  }
    

/**
 * 24074 + 64 = 24138, and config_sub_refresh then starts at 24139.
 */
@ResourceContentHash(-467886892)
internal val Res.string.config_sub_refreshed: StringResource by lazy {
      StringResource(
  id = "string:config_sub_refreshed", 
    key = "config_sub_refreshed", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 24074,
      size = 64,
    ))
)
  }
    

/**
 * The three result entries are stored in declaration order from 24182 to 24363. This one covers
 * 24182 to 24251.
 */
@ResourceContentHash(-1574372300)
internal val Res.string.config_sub_result_fail: StringResource by lazy {
      StringResource(
  id = "string:config_sub_result_fail", 
    key = "config_sub_result_fail", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 24182,
      size = 70,
    ))
)
  }
    

/**
 * 24253 + 50 = 24303, and config_sub_result_ok begins at 24304.
 */
@ResourceContentHash(-1320210804)
internal val Res.string.config_sub_result_none: StringResource by lazy {
      StringResource(
  id = "string:config_sub_result_none", 
    key = "config_sub_result_none", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 24253,
      size = 50,
    ))
)
  }
    

/**
 * Covers bytes 24304 to 24363. The next stored entry is config_sub_saved at 24365.
 */
@ResourceContentHash(-1339721084)
internal val Res.string.config_sub_result_ok: StringResource by lazy {
      StringResource(
  id = "string:config_sub_result_ok", 
    key = "config_sub_result_ok", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 24304,
      size = 60,
    ))
)
  }
    

/**
 * Stored after config_sub_saved. 24438 + 39 = 24477, and config_sub_sub_collapsed starts at 24478.
 */
@ResourceContentHash(-1957585620)
internal val Res.string.config_sub_save: StringResource by lazy {
      StringResource(
  id = "string:config_sub_save", 
    key = "config_sub_save", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 24438,
      size = 39,
    ))
)
  }
    

/**
 * Covers bytes 24365 to 24436 and comes ahead of config_sub_save, although it is declared after
 * it.
 */
@ResourceContentHash(1410347811)
internal val Res.string.config_sub_saved: StringResource by lazy {
      StringResource(
  id = "string:config_sub_saved", 
    key = "config_sub_saved", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 24365,
      size = 72,
    ))
)
  }
    

/**
 * The config_sub_sub_* group runs from 24478 to 24817. This entry covers 24478 to 24549.
 */
@ResourceContentHash(168970038)
internal val Res.string.config_sub_sub_collapsed: StringResource by lazy {
      StringResource(
  id = "string:config_sub_sub_collapsed", 
    key = "config_sub_sub_collapsed", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 24478,
      size = 72,
    ))
)
  }
    

/**
 * 24551 + 52 = 24603, and config_sub_sub_refreshing begins at 24604.
 */
@ResourceContentHash(1521740292)
internal val Res.string.config_sub_sub_count: StringResource by lazy {
      StringResource(
  id = "string:config_sub_sub_count", 
    key = "config_sub_sub_count", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 24551,
      size = 52,
    ))
)
  }
    

/**
 * Covers bytes 24604 to 24672. The next stored entry is config_sub_sub_traffic_expire at 24674,
 * not config_sub_sub_traffic.
 */
@ResourceContentHash(355454575)
internal val Res.string.config_sub_sub_refreshing: StringResource by lazy {
      StringResource(
  id = "string:config_sub_sub_refreshing", 
    key = "config_sub_sub_refreshing", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 24604,
      size = 69,
    ))
)
  }
    

/**
 * Stored after config_sub_sub_traffic_expire. 24760 + 58 = 24818, and config_sub_total_left begins
 * at 24819.
 */
@ResourceContentHash(962468852)
internal val Res.string.config_sub_sub_traffic: StringResource by lazy {
      StringResource(
  id = "string:config_sub_sub_traffic", 
    key = "config_sub_sub_traffic", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 24760,
      size = 58,
    ))
)
  }
    

/**
 * Covers bytes 24674 to 24758, which is 85 bytes, ahead of the shorter key config_sub_sub_traffic.
 */
@ResourceContentHash(6679632)
internal val Res.string.config_sub_sub_traffic_expire: StringResource by lazy {
      StringResource(
  id = "string:config_sub_sub_traffic_expire", 
    key = "config_sub_sub_traffic_expire", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 24674,
      size = 85,
    ))
)
  }
    

/**
 * 24819 + 57 = 24876, and config_sub_unreachable starts at 24877.
 */
@ResourceContentHash(339122732)
internal val Res.string.config_sub_total_left: StringResource by lazy {
      StringResource(
  id = "string:config_sub_total_left", 
    key = "config_sub_total_left", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 24819,
      size = 57,
    ))
)
  }
    

/**
 * At 122 bytes (24877 to 24998), this is among the largest config entries. config_sub_updated
 * follows at 25000.
 */
@ResourceContentHash(1507732436)
internal val Res.string.config_sub_unreachable: StringResource by lazy {
      StringResource(
  id = "string:config_sub_unreachable", 
    key = "config_sub_unreachable", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 24877,
      size = 122,
    ))
)
  }
    

/**
 * 25000 + 74 = 25074. The next stored entry is config_sub_url_hint at 25075.
 */
@ResourceContentHash(1542004609)
internal val Res.string.config_sub_updated: StringResource by lazy {
      StringResource(
  id = "string:config_sub_updated", 
    key = "config_sub_updated", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 25000,
      size = 74,
    ))
)
  }
    

/**
 * Stored after config_sub_url_hint (25075 to 25117). 25119 + 38 = 25157, and config_switched
 * begins at 25158.
 */
@ResourceContentHash(83392864)
internal val Res.string.config_sub_url: StringResource by lazy {
      StringResource(
  id = "string:config_sub_url", 
    key = "config_sub_url", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 25119,
      size = 38,
    ))
)
  }
    

@ResourceContentHash(-1745281214)
internal val Res.string.config_sub_url_hint: StringResource by lazy {
      StringResource(
  id = "string:config_sub_url_hint", 
    key = "config_sub_url_hint", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 25075,
      size = 43,
    ))
)
  }
    

/**
 * Covers bytes 25158 to 25208. config_test_all_short follows at 25210, ahead of config_test_all.
 */
@ResourceContentHash(-924853761)
internal val Res.string.config_switched: StringResource by lazy {
      StringResource(
  id = "string:config_switched", 
    key = "config_switched", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 25158,
      size = 51,
    ))
)
  }
    

/**
 * This annotation carries the same integer as config_test_all_short's, so that value does not
 * identify a single entry here. The two items still point at different ranges: this one is 25260
 * to 25302 and the other is 25210 to 25258.
 */
@ResourceContentHash(-1485980500)
internal val Res.string.config_test_all: StringResource by lazy {
      StringResource(
  id = "string:config_test_all", 
    key = "config_test_all", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 25260,
      size = 43,
    ))
)
  }
    

/**
 * Stored before config_test_all. 25210 + 49 = 25259, and config_test_all starts at 25260.
 */
@ResourceContentHash(-1485980500)
internal val Res.string.config_test_all_short: StringResource by lazy {
      StringResource(
  id = "string:config_test_all_short", 
    key = "config_test_all_short", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 25210,
      size = 49,
    ))
)
  }
    

/**
 * Covers bytes 25304 to 25344. config_test_group follows at 25346.
 */
@ResourceContentHash(-1846644623)
internal val Res.string.config_test_first: StringResource by lazy {
      StringResource(
  id = "string:config_test_first", 
    key = "config_test_first", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 25304,
      size = 41,
    ))
)
  }
    

/**
 * 25346 + 53 = 25399, and config_test_ok starts at 25400.
 */
@ResourceContentHash(-617748281)
internal val Res.string.config_test_group: StringResource by lazy {
      StringResource(
  id = "string:config_test_group", 
    key = "config_test_group", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 25346,
      size = 53,
    ))
)
  }
    

/**
 * Covers bytes 25400 to 25445. config_test_timeout follows at 25447.
 */
@ResourceContentHash(306034529)
internal val Res.string.config_test_ok: StringResource by lazy {
      StringResource(
  id = "string:config_test_ok", 
    key = "config_test_ok", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 25400,
      size = 46,
    ))
)
  }
    

/**
 * At 111 bytes (25447 to 25557), this is the largest of the test entries. config_testing_all
 * begins at 25559.
 */
@ResourceContentHash(-1900830859)
internal val Res.string.config_test_timeout: StringResource by lazy {
      StringResource(
  id = "string:config_test_timeout", 
    key = "config_test_timeout", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 25447,
      size = 111,
    ))
)
  }
    

/**
 * 25559 + 50 = 25609, and config_title starts at 25610.
 */
@ResourceContentHash(-166850239)
internal val Res.string.config_testing_all: StringResource by lazy {
      StringResource(
  id = "string:config_testing_all", 
    key = "config_testing_all", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 25559,
      size = 50,
    ))
)
  }
    

/**
 * At 28 bytes (25610 to 25637), this is the smallest strings_config size here. config_tr_tcp
 * follows at 25639.
 */
@ResourceContentHash(-429669217)
internal val Res.string.config_title: StringResource by lazy {
      StringResource(
  id = "string:config_title", 
    key = "config_title", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 25610,
      size = 28,
    ))
)
  }
    

/**
 * 25639 + 41 = 25680, and config_udp_no starts at 25681.
 */
@ResourceContentHash(-828443059)
internal val Res.string.config_tr_tcp: StringResource by lazy {
      StringResource(
  id = "string:config_tr_tcp", 
    key = "config_tr_tcp", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 25639,
      size = 41,
    ))
)
  }
    

/**
 * Covers bytes 25681 to 25721. config_udp_untested follows at 25723.
 */
@ResourceContentHash(-1432140185)
internal val Res.string.config_udp_no: StringResource by lazy {
      StringResource(
  id = "string:config_udp_no", 
    key = "config_udp_no", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 25681,
      size = 41,
    ))
)
  }
    

/**
 * 25723 + 47 = 25770, and config_udp_yes starts at 25771.
 */
@ResourceContentHash(769234073)
internal val Res.string.config_udp_untested: StringResource by lazy {
      StringResource(
  id = "string:config_udp_untested", 
    key = "config_udp_untested", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 25723,
      size = 47,
    ))
)
  }
    

/**
 * This is the highest range in strings_config here: 25771 + 38 = 25809, so its last byte is 25808.
 * It is also the last declaration that uses that file.
 */
@ResourceContentHash(1945468011)
internal val Res.string.config_udp_yes: StringResource by lazy {
      StringResource(
  id = "string:config_udp_yes", 
    key = "config_udp_yes", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_config.commonMain.cvr",
      offset = 25771,
      size = 38,
    ))
)
  }
    

/**
 * From here on, the path switches to strings_services, so offsets start again at 53 and are
 * independent of the strings_config numbers above. 53 + 33 = 86, and conn_btn_cancel starts at 87.
 */
@ResourceContentHash(1560256276)
internal val Res.string.conn_bell: StringResource by lazy {
      StringResource(
  id = "string:conn_bell", 
    key = "conn_bell", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 53,
      size = 33,
    ))
)
  }
    

/**
 * Covers bytes 87 to 117. The next stored entry is conn_btn_check_report at 119, not
 * conn_btn_check.
 */
@ResourceContentHash(871174901)
internal val Res.string.conn_btn_cancel: StringResource by lazy {
      StringResource(
  id = "string:conn_btn_cancel", 
    key = "conn_btn_cancel", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 87,
      size = 31,
    ))
)
  }
    

/**
 * Stored after conn_btn_check_report. 173 + 30 = 203, and conn_btn_connect begins at 204.
 */
@ResourceContentHash(1706758432)
internal val Res.string.conn_btn_check: StringResource by lazy {
      StringResource(
  id = "string:conn_btn_check", 
    key = "conn_btn_check", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 173,
      size = 30,
    ))
)
  }
    

/**
 * Covers bytes 119 to 171, ahead of the shorter key conn_btn_check, which follows at 173.
 */
@ResourceContentHash(32501413)
internal val Res.string.conn_btn_check_report: StringResource by lazy {
      StringResource(
  id = "string:conn_btn_check_report", 
    key = "conn_btn_check_report", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 119,
      size = 53,
    ))
)
  }
    

/**
 * 204 + 32 = 236, and conn_btn_disconnect starts at 237.
 */
@ResourceContentHash(-320702912)
internal val Res.string.conn_btn_connect: StringResource by lazy {
      StringResource(
  id = "string:conn_btn_connect", 
    key = "conn_btn_connect", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 204,
      size = 32,
    ))
)
  }
    

/**
 * Covers bytes 237 to 271. conn_btn_retry follows at 273.
 */
@ResourceContentHash(1381664707)
internal val Res.string.conn_btn_disconnect: StringResource by lazy {
      StringResource(
  id = "string:conn_btn_disconnect", 
    key = "conn_btn_disconnect", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 237,
      size = 35,
    ))
)
  }
    

/**
 * 273 + 30 = 303. The next stored entry is conn_connected_old at 304.
 */
@ResourceContentHash(-28812340)
internal val Res.string.conn_btn_retry: StringResource by lazy {
      StringResource(
  id = "string:conn_btn_retry", 
    key = "conn_btn_retry", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 273,
      size = 30,
    ))
)
  }
    

/**
 * Stored after conn_connected_old. 375 + 34 = 409, and conn_connecting_step begins at 410. Its
 * annotation integer also appears on conn_k_since.
 */
@ResourceContentHash(-108512895)
internal val Res.string.conn_connected: StringResource by lazy {
      StringResource(
  id = "string:conn_connected", 
    key = "conn_connected", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 375,
      size = 34,
    ))
)
  }
    

/**
 * Covers bytes 304 to 373, which is 70 bytes, ahead of conn_connected in the file.
 */
@ResourceContentHash(1855597826)
internal val Res.string.conn_connected_old: StringResource by lazy {
      StringResource(
  id = "string:conn_connected_old", 
    key = "conn_connected_old", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 304,
      size = 70,
    ))
)
  }
    

/**
 * 410 + 84 = 494, and conn_entry starts at 495.
 */
@ResourceContentHash(974925990)
internal val Res.string.conn_connecting_step: StringResource by lazy {
      StringResource(
  id = "string:conn_connecting_step", 
    key = "conn_connecting_step", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 410,
      size = 84,
    ))
)
  }
    

/**
 * Covers bytes 495 to 528. conn_failed_step follows at 530.
 */
@ResourceContentHash(693597639)
internal val Res.string.conn_entry: StringResource by lazy {
      StringResource(
  id = "string:conn_entry", 
    key = "conn_entry", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 495,
      size = 34,
    ))
)
  }
    

/**
 * 530 + 68 = 598, and conn_hop_exit starts at 599.
 */
@ResourceContentHash(1298024176)
internal val Res.string.conn_failed_step: StringResource by lazy {
      StringResource(
  id = "string:conn_failed_step", 
    key = "conn_failed_step", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 530,
      size = 68,
    ))
)
  }
    

/**
 * Covers bytes 599 to 627. conn_hop_n follows at 629.
 */
@ResourceContentHash(-1793803496)
internal val Res.string.conn_hop_exit: StringResource by lazy {
      StringResource(
  id = "string:conn_hop_exit", 
    key = "conn_hop_exit", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 599,
      size = 29,
    ))
)
  }
    

/**
 * 629 + 34 = 663, and conn_idle starts at 664.
 */
@ResourceContentHash(-1760283114)
internal val Res.string.conn_hop_n: StringResource by lazy {
      StringResource(
  id = "string:conn_hop_n", 
    key = "conn_hop_n", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 629,
      size = 34,
    ))
)
  }
    

/**
 * Covers bytes 664 to 692. conn_k_exit follows at 694.
 */
@ResourceContentHash(-1851564429)
internal val Res.string.conn_idle: StringResource by lazy {
      StringResource(
  id = "string:conn_idle", 
    key = "conn_idle", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 664,
      size = 29,
    ))
)
  }
    

/**
 * The four conn_k_* entries are stored in declaration order from 694 to 829. This one covers 694
 * to 724.
 */
@ResourceContentHash(934522521)
internal val Res.string.conn_k_exit: StringResource by lazy {
      StringResource(
  id = "string:conn_k_exit", 
    key = "conn_k_exit", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 694,
      size = 31,
    ))
)
  }
    

/**
 * 726 + 30 = 756, and conn_k_since starts at 757.
 */
@ResourceContentHash(-1941815333)
internal val Res.string.conn_k_latency: StringResource by lazy {
      StringResource(
  id = "string:conn_k_latency", 
    key = "conn_k_latency", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 726,
      size = 30,
    ))
)
  }
    

/**
 * This annotation carries the same integer as conn_connected's, yet the range is different: 757 to
 * 788 here, against 375 to 408 there.
 */
@ResourceContentHash(-108512895)
internal val Res.string.conn_k_since: StringResource by lazy {
      StringResource(
  id = "string:conn_k_since", 
    key = "conn_k_since", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 757,
      size = 32,
    ))
)
  }
    

/**
 * 790 + 40 = 830, and conn_last_used begins at 831.
 */
@ResourceContentHash(2099212937)
internal val Res.string.conn_k_total_latency: StringResource by lazy {
      StringResource(
  id = "string:conn_k_total_latency", 
    key = "conn_k_total_latency", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 790,
      size = 40,
    ))
)
  }
    

/**
 * Covers bytes 831 to 876. conn_loading_title follows at 878.
 */
@ResourceContentHash(502174463)
internal val Res.string.conn_last_used: StringResource by lazy {
      StringResource(
  id = "string:conn_last_used", 
    key = "conn_last_used", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 831,
      size = 46,
    ))
)
  }
    

/**
 * 878 + 54 = 932. The next stored entry is conn_ms_plus at 933.
 */
@ResourceContentHash(-19875408)
internal val Res.string.conn_loading_title: StringResource by lazy {
      StringResource(
  id = "string:conn_loading_title", 
    key = "conn_loading_title", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 878,
      size = 54,
    ))
)
  }
    

/**
 * At 27 bytes (966 to 992), this is the smallest size in this listing. It is stored after
 * conn_ms_plus, and conn_node_missing follows at 994.
 */
@ResourceContentHash(-1184438657)
internal val Res.string.conn_ms: StringResource by lazy {
      StringResource(
  id = "string:conn_ms", 
    key = "conn_ms", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 966,
      size = 27,
    ))
)
  }
    

/**
 * Covers bytes 933 to 964, ahead of the shorter key conn_ms.
 */
@ResourceContentHash(-2137141558)
internal val Res.string.conn_ms_plus: StringResource by lazy {
      StringResource(
  id = "string:conn_ms_plus", 
    key = "conn_ms_plus", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 933,
      size = 32,
    ))
)
  }
    

/**
 * 994 + 85 = 1079, and conn_none_sub starts at 1080.
 */
@ResourceContentHash(316227027)
internal val Res.string.conn_node_missing: StringResource by lazy {
      StringResource(
  id = "string:conn_node_missing", 
    key = "conn_node_missing", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 994,
      size = 85,
    ))
)
  }
    

/**
 * At 101 bytes (1080 to 1180), this is the largest size among the strings_services entries here.
 * conn_none_title follows at 1182.
 */
@ResourceContentHash(-778022109)
internal val Res.string.conn_none_sub: StringResource by lazy {
      StringResource(
  id = "string:conn_none_sub", 
    key = "conn_none_sub", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 1080,
      size = 101,
    ))
)
  }
    

/**
 * 1182 + 59 = 1241, and conn_routing_skipped starts at 1242.
 */
@ResourceContentHash(1350749112)
internal val Res.string.conn_none_title: StringResource by lazy {
      StringResource(
  id = "string:conn_none_title", 
    key = "conn_none_title", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 1182,
      size = 59,
    ))
)
  }
    

/**
 * The three routing entries are stored in declaration order. This one covers 1242 to 1321.
 */
@ResourceContentHash(-1656156953)
internal val Res.string.conn_routing_skipped: StringResource by lazy {
      StringResource(
  id = "string:conn_routing_skipped", 
    key = "conn_routing_skipped", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 1242,
      size = 80,
    ))
)
  }
    

/**
 * 1323 + 77 = 1400, and conn_routing_sub_global starts at 1401.
 */
@ResourceContentHash(980110088)
internal val Res.string.conn_routing_smart_global: StringResource by lazy {
      StringResource(
  id = "string:conn_routing_smart_global", 
    key = "conn_routing_smart_global", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 1323,
      size = 77,
    ))
)
  }
    

/**
 * This is the highest strings_services range here: 1401 + 91 = 1492, so its last byte is 1491.
 */
@ResourceContentHash(-1568822372)
internal val Res.string.conn_routing_sub_global: StringResource by lazy {
      StringResource(
  id = "string:conn_routing_sub_global", 
    key = "conn_routing_sub_global", 
    items = setOf(ResourceItem(
      qualifiers = emptySet(),
      path = "${MD}values/strings_services.commonMain.cvr",
      offset = 1401,
      size = 91,
    ))
)
  }
    

/**
 * Fills the caller's map with 100 key-to-resource pairs, one for each property above, and returns
 * nothing. Because put replaces any existing value under the same key, a map that already holds
 * one of these keys ends up with this file's resource for it. None of the 100 keys repeat within
 * this function, so the order of the calls does not change the result. Callers must opt in to
 * InternalResourceApi to call it.
 */
@InternalResourceApi
internal fun _collectCommonMainString4Resources(map: MutableMap<String, StringResource>) {
  // Reading the property inside put runs its lazy initializer if nothing has read it yet. A single
  // call therefore builds all 100 StringResource objects, and later direct reads return those same
  // instances.
  map.put("config_sort", Res.string.config_sort)
  map.put("config_sorted_default", Res.string.config_sorted_default)
  map.put("config_sorted_latency", Res.string.config_sorted_latency)
  map.put("config_source_chain", Res.string.config_source_chain)
  map.put("config_source_mine", Res.string.config_source_mine)
  map.put("config_source_sub", Res.string.config_source_sub)
  map.put("config_sub_add_title", Res.string.config_sub_add_title)
  map.put("config_sub_bad_url", Res.string.config_sub_bad_url)
  map.put("config_sub_delete", Res.string.config_sub_delete)
  // The map key here is spelled exactly like the key field in the resource, so map lookups and the
  // resource's own key agree.
  map.put("config_sub_delete_chains", Res.string.config_sub_delete_chains)
  map.put("config_sub_delete_text", Res.string.config_sub_delete_text)
  map.put("config_sub_delete_title", Res.string.config_sub_delete_title)
  map.put("config_sub_deleted", Res.string.config_sub_deleted)
  map.put("config_sub_edit_title", Res.string.config_sub_edit_title)
  map.put("config_sub_edited", Res.string.config_sub_edited)
  map.put("config_sub_every", Res.string.config_sub_every)
  map.put("config_sub_exists", Res.string.config_sub_exists)
  map.put("config_sub_exists_update", Res.string.config_sub_exists_update)
  map.put("config_sub_fail_none", Res.string.config_sub_fail_none)
  map.put("config_sub_fail_still", Res.string.config_sub_fail_still)
  map.put("config_sub_fail_stopped", Res.string.config_sub_fail_stopped)
  map.put("config_sub_failed", Res.string.config_sub_failed)
  map.put("config_sub_fetch_failed", Res.string.config_sub_fetch_failed)
  map.put("config_sub_fetch_idle", Res.string.config_sub_fetch_idle)
  map.put("config_sub_fetch_ok", Res.string.config_sub_fetch_ok)
  map.put("config_sub_fetched", Res.string.config_sub_fetched)
  map.put("config_sub_fetching", Res.string.config_sub_fetching)
  map.put("config_sub_interval", Res.string.config_sub_interval)
  map.put("config_sub_label", Res.string.config_sub_label)
  map.put("config_sub_manual", Res.string.config_sub_manual)
  map.put("config_sub_menu", Res.string.config_sub_menu)
  map.put("config_sub_menu_detail", Res.string.config_sub_menu_detail)
  map.put("config_sub_menu_detail_sub", Res.string.config_sub_menu_detail_sub)
  map.put("config_sub_menu_edit", Res.string.config_sub_menu_edit)
  map.put("config_sub_name", Res.string.config_sub_name)
  map.put("config_sub_name_hint", Res.string.config_sub_name_hint)
  map.put("config_sub_nodes", Res.string.config_sub_nodes)
  map.put("config_sub_nodes_none", Res.string.config_sub_nodes_none)
  map.put("config_sub_nodes_sorted", Res.string.config_sub_nodes_sorted)
  map.put("config_sub_not_url", Res.string.config_sub_not_url)
  map.put("config_sub_refresh", Res.string.config_sub_refresh)
  map.put("config_sub_refresh_failed", Res.string.config_sub_refresh_failed)
  map.put("config_sub_refreshed", Res.string.config_sub_refreshed)
  map.put("config_sub_result_fail", Res.string.config_sub_result_fail)
  map.put("config_sub_result_none", Res.string.config_sub_result_none)
  map.put("config_sub_result_ok", Res.string.config_sub_result_ok)
  map.put("config_sub_save", Res.string.config_sub_save)
  map.put("config_sub_saved", Res.string.config_sub_saved)
  // The puts follow the declaration order above rather than the byte order in the .cvr files. Map
  // contents do not depend on either order.
  map.put("config_sub_sub_collapsed", Res.string.config_sub_sub_collapsed)
  map.put("config_sub_sub_count", Res.string.config_sub_sub_count)
  map.put("config_sub_sub_refreshing", Res.string.config_sub_sub_refreshing)
  map.put("config_sub_sub_traffic", Res.string.config_sub_sub_traffic)
  map.put("config_sub_sub_traffic_expire", Res.string.config_sub_sub_traffic_expire)
  map.put("config_sub_total_left", Res.string.config_sub_total_left)
  map.put("config_sub_unreachable", Res.string.config_sub_unreachable)
  map.put("config_sub_updated", Res.string.config_sub_updated)
  map.put("config_sub_url", Res.string.config_sub_url)
  map.put("config_sub_url_hint", Res.string.config_sub_url_hint)
  map.put("config_switched", Res.string.config_switched)
  map.put("config_test_all", Res.string.config_test_all)
  map.put("config_test_all_short", Res.string.config_test_all_short)
  map.put("config_test_first", Res.string.config_test_first)
  map.put("config_test_group", Res.string.config_test_group)
  map.put("config_test_ok", Res.string.config_test_ok)
  map.put("config_test_timeout", Res.string.config_test_timeout)
  map.put("config_testing_all", Res.string.config_testing_all)
  map.put("config_title", Res.string.config_title)
  map.put("config_tr_tcp", Res.string.config_tr_tcp)
  map.put("config_udp_no", Res.string.config_udp_no)
  map.put("config_udp_untested", Res.string.config_udp_untested)
  map.put("config_udp_yes", Res.string.config_udp_yes)
  // The first strings_services resource. Entries from both .cvr files share one map, so their keys
  // must not collide. The config_ and conn_ prefixes on these keys keep them apart.
  map.put("conn_bell", Res.string.conn_bell)
  map.put("conn_btn_cancel", Res.string.conn_btn_cancel)
  map.put("conn_btn_check", Res.string.conn_btn_check)
  map.put("conn_btn_check_report", Res.string.conn_btn_check_report)
  map.put("conn_btn_connect", Res.string.conn_btn_connect)
  map.put("conn_btn_disconnect", Res.string.conn_btn_disconnect)
  map.put("conn_btn_retry", Res.string.conn_btn_retry)
  map.put("conn_connected", Res.string.conn_connected)
  map.put("conn_connected_old", Res.string.conn_connected_old)
  map.put("conn_connecting_step", Res.string.conn_connecting_step)
  map.put("conn_entry", Res.string.conn_entry)
  map.put("conn_failed_step", Res.string.conn_failed_step)
  map.put("conn_hop_exit", Res.string.conn_hop_exit)
  map.put("conn_hop_n", Res.string.conn_hop_n)
  map.put("conn_idle", Res.string.conn_idle)
  map.put("conn_k_exit", Res.string.conn_k_exit)
  map.put("conn_k_latency", Res.string.conn_k_latency)
  map.put("conn_k_since", Res.string.conn_k_since)
  map.put("conn_k_total_latency", Res.string.conn_k_total_latency)
  map.put("conn_last_used", Res.string.conn_last_used)
  map.put("conn_loading_title", Res.string.conn_loading_title)
  // conn_ms is registered before conn_ms_plus even though its bytes come later in the file. Only
  // the key and the instance matter to the map.
  map.put("conn_ms", Res.string.conn_ms)
  map.put("conn_ms_plus", Res.string.conn_ms_plus)
  map.put("conn_node_missing", Res.string.conn_node_missing)
  map.put("conn_none_sub", Res.string.conn_none_sub)
  map.put("conn_none_title", Res.string.conn_none_title)
  map.put("conn_routing_skipped", Res.string.conn_routing_skipped)
  map.put("conn_routing_smart_global", Res.string.conn_routing_smart_global)
  // The last of the 100 registrations. After this call returns, the map holds every resource
  // declared in this file.
  map.put("conn_routing_sub_global", Res.string.conn_routing_sub_global)
}
