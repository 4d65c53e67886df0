/*
 * Declares string resource handles for the Compose resources library, plus a function that
 * registers them by key. Each handle is an extension property on Res.string with a lazy delegate.
 * On first read, the delegate builds a StringResource that points at one byte range inside a
 * packed .cvr file under the MD prefix. All but config_placeholder read from
 * strings_config.commonMain.cvr. The file-wide opt-in lets every declaration call the internal
 * StringResource and ResourceItem constructors, and the collector reads every property, so one
 * call to it initializes all of them.
 */
@file:OptIn(InternalResourceApi::class)

package com.calvovex.client.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Path prefix joined in front of each relative path through the string template, so
 * values/strings_config.commonMain.cvr becomes
 * composeResources/com.calvovex.client.resources/values/strings_config.commonMain.cvr. Changing it
 * moves every lookup in this file at once, so it must match where the packaged .cvr files sit.
 */
private const val MD: String = "composeResources/com.calvovex.client.resources/"
@delegate:ResourceContentHash(hash = -1301080750)
internal val Res.string.config_menu_edit_chain: StringResource by lazy {
      // The id is "string:" followed by the key, and the key repeats the property name. The
      // collector uses that same text as its map key. The single ResourceItem has empty
      // qualifiers, so it is the default variant for any environment. Its last two arguments are a
      // byte offset and a size: this entry is 38 bytes read from position 14865.
      StringResource(
  id = "string:config_menu_edit_chain", 
  key = "config_menu_edit_chain",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 14865, 38),
      )
    )
}
/**
 * Declared after config_menu_edit_chain but stored before it: 14802 + 62 = 14864, one byte short
 * of 14865 where that entry starts. Declaration order follows the key, not file position, so
 * offsets cannot be inferred from neighbouring declarations.
 */
@delegate:ResourceContentHash(hash = -1896009189)
internal val Res.string.config_menu_edit_chain_sub: StringResource by lazy {
      StringResource(
  id = "string:config_menu_edit_chain_sub", 
  key = "config_menu_edit_chain_sub",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 14802, 62),
      )
    )
}
/**
 * Covers 104 bytes, 14904 to 15007. It starts one byte after config_menu_edit_chain ends at 14902,
 * the same spacing found between the other adjacent ranges here.
 */
@delegate:ResourceContentHash(hash = 726417223)
internal val Res.string.config_menu_edit_sub_off: StringResource by lazy {
      StringResource(
  id = "string:config_menu_edit_sub_off", 
  key = "config_menu_edit_sub_off",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 14904, 104),
      )
    )
}
/**
 * Starts at 15050, and no range declared here covers bytes 15008 to 15049. Each offset is an
 * absolute position in the packed file, not the previous end plus one.
 */
@delegate:ResourceContentHash(hash = -2133656224)
internal val Res.string.config_menu_mine: StringResource by lazy {
      StringResource(
  id = "string:config_menu_mine", 
  key = "config_menu_mine",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 15050, 40),
      )
    )
}
/**
 * Covers 34 bytes from 15091, ending at 15124. config_menu_share_sub begins at 15126.
 */
@delegate:ResourceContentHash(hash = 922665421)
internal val Res.string.config_menu_rename: StringResource by lazy {
      StringResource(
  id = "string:config_menu_rename", 
  key = "config_menu_rename",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 15091, 34),
      )
    )
}
/**
 * Stored after its _sub variant: config_menu_share_sub occupies 15126 to 15186, and this entry
 * occupies 15188 to 15220.
 */
@delegate:ResourceContentHash(hash = -1663597350)
internal val Res.string.config_menu_share: StringResource by lazy {
      StringResource(
  id = "string:config_menu_share", 
  key = "config_menu_share",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 15188, 33),
      )
    )
}
/**
 * Loads the same way as every sibling. The lazy block runs once, and later text loading reads 61
 * bytes starting at 15126 from strings_config.commonMain.cvr.
 */
@delegate:ResourceContentHash(hash = -914187339)
internal val Res.string.config_menu_share_sub: StringResource by lazy {
      StringResource(
  id = "string:config_menu_share_sub", 
  key = "config_menu_share_sub",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 15126, 61),
      )
    )
}
/**
 * As with the pairs above, the longer key config_more_options (15222 to 15280) precedes this one
 * in the file. This entry covers 15282 to 15320.
 */
@delegate:ResourceContentHash(hash = 1679747213)
internal val Res.string.config_more: StringResource by lazy {
      StringResource(
  id = "string:config_more", 
  key = "config_more",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 15282, 39),
      )
    )
}
/**
 * A 59-byte entry. Its end, 15222 + 59 = 15281, is exactly one byte before config_more's offset of
 * 15282.
 */
@delegate:ResourceContentHash(hash = 1081346896)
internal val Res.string.config_more_options: StringResource by lazy {
      StringResource(
  id = "string:config_more_options", 
  key = "config_more_options",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 15222, 59),
      )
    )
}
/**
 * Begins at 15322, directly after config_more, and runs 53 bytes to 15374.
 */
@delegate:ResourceContentHash(hash = -1903061471)
internal val Res.string.config_name_empty: StringResource by lazy {
      StringResource(
  id = "string:config_name_empty", 
  key = "config_name_empty",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 15322, 53),
      )
    )
}
/**
 * Offset 15376 and size 33 must both match the packed file. A wrong size would cut the text short
 * or run into config_never at 15410.
 */
@delegate:ResourceContentHash(hash = -1857518558)
internal val Res.string.config_name_label: StringResource by lazy {
      StringResource(
  id = "string:config_name_label", 
  key = "config_name_label",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 15376, 33),
      )
    )
}
/**
 * Covers 32 bytes, 15410 to 15441.
 */
@delegate:ResourceContentHash(hash = -42858998)
internal val Res.string.config_never: StringResource by lazy {
      StringResource(
  id = "string:config_never", 
  key = "config_never",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 15410, 32),
      )
    )
}
/**
 * Covers 48 bytes from 15443. Its last byte is 15490, and config_next starts at 15492.
 */
@delegate:ResourceContentHash(hash = 1448951411)
internal val Res.string.config_new_chain: StringResource by lazy {
      StringResource(
  id = "string:config_new_chain", 
  key = "config_new_chain",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 15443, 48),
      )
    )
}
/**
 * Covers 31 bytes, 15492 to 15522.
 */
@delegate:ResourceContentHash(hash = -286318401)
internal val Res.string.config_next: StringResource by lazy {
      StringResource(
  id = "string:config_next", 
  key = "config_next",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 15492, 31),
      )
    )
}
/**
 * One of the longer entries at 84 bytes, 15524 to 15607.
 */
@delegate:ResourceContentHash(hash = 316227027)
internal val Res.string.config_not_found: StringResource by lazy {
      StringResource(
  id = "string:config_not_found", 
  key = "config_not_found",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 15524, 84),
      )
    )
}
/**
 * Covers 34 bytes at 15609. This entry and config_opt_none are adjacent in both declaration order
 * and file order.
 */
@delegate:ResourceContentHash(hash = -162988294)
internal val Res.string.config_opt_default: StringResource by lazy {
      StringResource(
  id = "string:config_opt_default", 
  key = "config_opt_default",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 15609, 34),
      )
    )
}
/**
 * Covers 31 bytes, 15644 to 15674. It is followed in the file by config_paste_hint at 15676, not
 * by config_paste.
 */
@delegate:ResourceContentHash(hash = -309801704)
internal val Res.string.config_opt_none: StringResource by lazy {
      StringResource(
  id = "string:config_opt_none", 
  key = "config_opt_none",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 15644, 31),
      )
    )
}
/**
 * The plain key sits after its three suffixed siblings in the file. Hint, label and title run from
 * 15676 to 15882, then this 28-byte entry starts at 15884.
 */
@delegate:ResourceContentHash(hash = 1678793507)
internal val Res.string.config_paste: StringResource by lazy {
      StringResource(
  id = "string:config_paste", 
  key = "config_paste",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 15884, 28),
      )
    )
}
/**
 * Covers 81 bytes, 15676 to 15756.
 */
@delegate:ResourceContentHash(hash = -194515835)
internal val Res.string.config_paste_hint: StringResource by lazy {
      StringResource(
  id = "string:config_paste_hint", 
  key = "config_paste_hint",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 15676, 81),
      )
    )
}
/**
 * Covers 82 bytes, 15758 to 15839.
 */
@delegate:ResourceContentHash(hash = -1063573448)
internal val Res.string.config_paste_label: StringResource by lazy {
      StringResource(
  id = "string:config_paste_label", 
  key = "config_paste_label",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 15758, 82),
      )
    )
}
/**
 * Covers 42 bytes, 15841 to 15882, ending one byte before config_paste.
 */
@delegate:ResourceContentHash(hash = -124297453)
internal val Res.string.config_paste_title: StringResource by lazy {
      StringResource(
  id = "string:config_paste_title", 
  key = "config_paste_title",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 15841, 42),
      )
    )
}
/**
 * Resumes the file after config_paste: 15884 + 28 = 15912, and this 49-byte entry starts at 15913.
 */
@delegate:ResourceContentHash(hash = 1879903516)
internal val Res.string.config_pick_group_sub: StringResource by lazy {
      StringResource(
  id = "string:config_pick_group_sub", 
  key = "config_pick_group_sub",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 15913, 49),
      )
    )
}
/**
 * Covers 67 bytes from 15963 to 16029.
 */
@delegate:ResourceContentHash(hash = 2013688057)
internal val Res.string.config_pick_hop_add: StringResource by lazy {
      StringResource(
  id = "string:config_pick_hop_add", 
  key = "config_pick_hop_add",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 15963, 67),
      )
    )
}
/**
 * Covers 86 bytes, 16031 to 16116.
 */
@delegate:ResourceContentHash(hash = 760478067)
internal val Res.string.config_pick_hop_insert: StringResource by lazy {
      StringResource(
  id = "string:config_pick_hop_insert", 
  key = "config_pick_hop_insert",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 16031, 86),
      )
    )
}
/**
 * Covers 87 bytes, 16118 to 16204.
 */
@delegate:ResourceContentHash(hash = -925659780)
internal val Res.string.config_pick_hop_replace: StringResource by lazy {
      StringResource(
  id = "string:config_pick_hop_replace", 
  key = "config_pick_hop_replace",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 16118, 87),
      )
    )
}
/**
 * Covers 49 bytes, 16206 to 16254. The four config_pick_hop_ entries sit next to each other in the
 * file, in declaration order.
 */
@delegate:ResourceContentHash(hash = -1229208416)
internal val Res.string.config_pick_hop_title: StringResource by lazy {
      StringResource(
  id = "string:config_pick_hop_title", 
  key = "config_pick_hop_title",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 16206, 49),
      )
    )
}
/**
 * Covers 44 bytes at 16256.
 */
@delegate:ResourceContentHash(hash = -1377311065)
internal val Res.string.config_pick_in_chain: StringResource by lazy {
      StringResource(
  id = "string:config_pick_in_chain", 
  key = "config_pick_in_chain",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 16256, 44),
      )
    )
}
/**
 * Covers 59 bytes at 16301.
 */
@delegate:ResourceContentHash(hash = 1004744523)
internal val Res.string.config_pick_nothing: StringResource by lazy {
      StringResource(
  id = "string:config_pick_nothing", 
  key = "config_pick_nothing",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 16301, 59),
      )
    )
}
/**
 * Covers 40 bytes at 16361.
 */
@delegate:ResourceContentHash(hash = 1836576832)
internal val Res.string.config_pick_protocol: StringResource by lazy {
      StringResource(
  id = "string:config_pick_protocol", 
  key = "config_pick_protocol",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 16361, 40),
      )
    )
}
/**
 * Covers 54 bytes at 16402.
 */
@delegate:ResourceContentHash(hash = 1261048728)
internal val Res.string.config_pick_search: StringResource by lazy {
      StringResource(
  id = "string:config_pick_search", 
  key = "config_pick_search",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 16402, 54),
      )
    )
}
/**
 * Covers 37 bytes at 16457, ending at 16493. strings_config continues at 16495 with
 * config_preview_all.
 */
@delegate:ResourceContentHash(hash = 208609070)
internal val Res.string.config_pick_value: StringResource by lazy {
      StringResource(
  id = "string:config_pick_value", 
  key = "config_pick_value",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 16457, 37),
      )
    )
}
/**
 * The only entry read from strings.commonMain.cvr instead of strings_config.commonMain.cvr: 138
 * bytes at offset 345. That offset belongs to the other file, so it has no relation to the
 * positions of its neighbours here.
 */
@delegate:ResourceContentHash(hash = 1869739264)
internal val Res.string.config_placeholder: StringResource by lazy {
      StringResource(
  id = "string:config_placeholder", 
  key = "config_placeholder",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings.commonMain.cvr", 345, 138),
      )
    )
}
/**
 * Covers 34 bytes at 16495, directly after config_pick_value in strings_config. config_placeholder
 * therefore takes no space in this file.
 */
@delegate:ResourceContentHash(hash = -2141940410)
internal val Res.string.config_preview_all: StringResource by lazy {
      StringResource(
  id = "string:config_preview_all", 
  key = "config_preview_all",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 16495, 34),
      )
    )
}
/**
 * Covers 165 bytes, 16530 to 16694.
 */
@delegate:ResourceContentHash(hash = 908770270)
internal val Res.string.config_preview_chains: StringResource by lazy {
      StringResource(
  id = "string:config_preview_chains", 
  key = "config_preview_chains",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 16530, 165),
      )
    )
}
/**
 * Covers 91 bytes at 16696.
 */
@delegate:ResourceContentHash(hash = 1991909500)
internal val Res.string.config_preview_checking_url: StringResource by lazy {
      StringResource(
  id = "string:config_preview_checking_url", 
  key = "config_preview_checking_url",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 16696, 91),
      )
    )
}
/**
 * Covers 40 bytes at 16788.
 */
@delegate:ResourceContentHash(hash = -1753957566)
internal val Res.string.config_preview_clear: StringResource by lazy {
      StringResource(
  id = "string:config_preview_clear", 
  key = "config_preview_clear",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 16788, 40),
      )
    )
}
/**
 * Covers 45 bytes, 16829 to 16873.
 */
@delegate:ResourceContentHash(hash = -92542377)
internal val Res.string.config_preview_exists: StringResource by lazy {
      StringResource(
  id = "string:config_preview_exists", 
  key = "config_preview_exists",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 16829, 45),
      )
    )
}
/**
 * Stored after its _fmt variant: config_preview_from_clipboard_fmt fills 16875 to 16947, and this
 * entry fills 16949 to 17021. Both are 73 bytes.
 */
@delegate:ResourceContentHash(hash = -1200499134)
internal val Res.string.config_preview_from_clipboard: StringResource by lazy {
      StringResource(
  id = "string:config_preview_from_clipboard", 
  key = "config_preview_from_clipboard",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 16949, 73),
      )
    )
}
/**
 * Same size as config_preview_from_clipboard, but with its own range and key, so each loads
 * separate text.
 */
@delegate:ResourceContentHash(hash = 1270425186)
internal val Res.string.config_preview_from_clipboard_fmt: StringResource by lazy {
      StringResource(
  id = "string:config_preview_from_clipboard_fmt", 
  key = "config_preview_from_clipboard_fmt",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 16875, 73),
      )
    )
}
/**
 * Covers 64 bytes at 17023. No _fmt key is declared for it.
 */
@delegate:ResourceContentHash(hash = 1977532884)
internal val Res.string.config_preview_from_file: StringResource by lazy {
      StringResource(
  id = "string:config_preview_from_file", 
  key = "config_preview_from_file",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 17023, 64),
      )
    )
}
/**
 * Also stored after its _fmt variant: that one covers 17088 to 17153, then this one covers 66
 * bytes from 17155.
 */
@delegate:ResourceContentHash(hash = -2055553377)
internal val Res.string.config_preview_from_qr: StringResource by lazy {
      StringResource(
  id = "string:config_preview_from_qr", 
  key = "config_preview_from_qr",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 17155, 66),
      )
    )
}
/**
 * Covers 66 bytes at 17088.
 */
@delegate:ResourceContentHash(hash = 278316351)
internal val Res.string.config_preview_from_qr_fmt: StringResource by lazy {
      StringResource(
  id = "string:config_preview_from_qr_fmt", 
  key = "config_preview_from_qr_fmt",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 17088, 66),
      )
    )
}
/**
 * Covers 76 bytes at 17299, after config_preview_from_text_fmt at 17222. Within each of the three
 * from_* pairs the two sizes are equal: 73, 66 and 76.
 */
@delegate:ResourceContentHash(hash = 112251002)
internal val Res.string.config_preview_from_text: StringResource by lazy {
      StringResource(
  id = "string:config_preview_from_text", 
  key = "config_preview_from_text",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 17299, 76),
      )
    )
}
/**
 * Covers 76 bytes, 17222 to 17297.
 */
@delegate:ResourceContentHash(hash = 826145946)
internal val Res.string.config_preview_from_text_fmt: StringResource by lazy {
      StringResource(
  id = "string:config_preview_from_text_fmt", 
  key = "config_preview_from_text_fmt",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 17222, 76),
      )
    )
}
/**
 * Covers 77 bytes at 17376.
 */
@delegate:ResourceContentHash(hash = -2114284744)
internal val Res.string.config_preview_go_sub: StringResource by lazy {
      StringResource(
  id = "string:config_preview_go_sub", 
  key = "config_preview_go_sub",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 17376, 77),
      )
    )
}
/**
 * Covers 57 bytes at 17454.
 */
@delegate:ResourceContentHash(hash = -2095767473)
internal val Res.string.config_preview_import: StringResource by lazy {
      StringResource(
  id = "string:config_preview_import", 
  key = "config_preview_import",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 17454, 57),
      )
    )
}
/**
 * Covers 52 bytes at 17512.
 */
@delegate:ResourceContentHash(hash = -191741110)
internal val Res.string.config_preview_nodes: StringResource by lazy {
      StringResource(
  id = "string:config_preview_nodes", 
  key = "config_preview_nodes",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 17512, 52),
      )
    )
}
/**
 * Covers 62 bytes at 17565.
 */
@delegate:ResourceContentHash(hash = -91932361)
internal val Res.string.config_preview_nothing: StringResource by lazy {
      StringResource(
  id = "string:config_preview_nothing", 
  key = "config_preview_nothing",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 17565, 62),
      )
    )
}
/**
 * Covers 137 bytes, 17628 to 17764.
 */
@delegate:ResourceContentHash(hash = 2093492665)
internal val Res.string.config_preview_overwrite_many: StringResource by lazy {
      StringResource(
  id = "string:config_preview_overwrite_many", 
  key = "config_preview_overwrite_many",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 17628, 137),
      )
    )
}
/**
 * Covers 120 bytes at 17766. The _many and _one keys are two separate StringResource objects, not
 * quantity forms of one plural resource, so whoever shows them chooses between them.
 */
@delegate:ResourceContentHash(hash = -1891537899)
internal val Res.string.config_preview_overwrite_one: StringResource by lazy {
      StringResource(
  id = "string:config_preview_overwrite_one", 
  key = "config_preview_overwrite_one",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 17766, 120),
      )
    )
}
/**
 * Covers 50 bytes at 17887.
 */
@delegate:ResourceContentHash(hash = 673271938)
internal val Res.string.config_preview_skipped: StringResource by lazy {
      StringResource(
  id = "string:config_preview_skipped", 
  key = "config_preview_skipped",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 17887, 50),
      )
    )
}
/**
 * Covers 90 bytes at 17938. The four summary entries (bad, none, ok and skip) sit together from
 * 17938 to 18245.
 */
@delegate:ResourceContentHash(hash = -995486993)
internal val Res.string.config_preview_summary_bad: StringResource by lazy {
      StringResource(
  id = "string:config_preview_summary_bad", 
  key = "config_preview_summary_bad",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 17938, 90),
      )
    )
}
/**
 * Covers 59 bytes at 18029.
 */
@delegate:ResourceContentHash(hash = -354218093)
internal val Res.string.config_preview_summary_none: StringResource by lazy {
      StringResource(
  id = "string:config_preview_summary_none", 
  key = "config_preview_summary_none",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 18029, 59),
      )
    )
}
/**
 * Covers 61 bytes at 18089.
 */
@delegate:ResourceContentHash(hash = -1544483812)
internal val Res.string.config_preview_summary_ok: StringResource by lazy {
      StringResource(
  id = "string:config_preview_summary_ok", 
  key = "config_preview_summary_ok",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 18089, 61),
      )
    )
}
/**
 * Covers 95 bytes at 18151.
 */
@delegate:ResourceContentHash(hash = -1970095442)
internal val Res.string.config_preview_summary_skip: StringResource by lazy {
      StringResource(
  id = "string:config_preview_summary_skip", 
  key = "config_preview_summary_skip",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 18151, 95),
      )
    )
}
/**
 * Covers 44 bytes at 18247, ending at 18290.
 */
@delegate:ResourceContentHash(hash = 1107004560)
internal val Res.string.config_preview_title: StringResource by lazy {
      StringResource(
  id = "string:config_preview_title", 
  key = "config_preview_title",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 18247, 44),
      )
    )
}
/**
 * Carries the same hash value, 984991093, as config_qr_gallery_ios, yet the ranges differ: 45
 * bytes at 18396 here and 49 bytes at 18346 there. Each property still resolves through its own
 * ResourceItem.
 */
@delegate:ResourceContentHash(hash = 984991093)
internal val Res.string.config_qr_gallery: StringResource by lazy {
      StringResource(
  id = "string:config_qr_gallery", 
  key = "config_qr_gallery",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 18396, 45),
      )
    )
}
/**
 * First of the three gallery entries in the file: 53 bytes at 18292.
 */
@delegate:ResourceContentHash(hash = 1299851337)
internal val Res.string.config_qr_gallery_desktop: StringResource by lazy {
      StringResource(
  id = "string:config_qr_gallery_desktop", 
  key = "config_qr_gallery_desktop",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 18292, 53),
      )
    )
}
/**
 * Covers 49 bytes at 18346, ending at 18394. config_qr_gallery begins at 18396.
 */
@delegate:ResourceContentHash(hash = 984991093)
internal val Res.string.config_qr_gallery_ios: StringResource by lazy {
      StringResource(
  id = "string:config_qr_gallery_ios", 
  key = "config_qr_gallery_ios",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 18346, 49),
      )
    )
}
/**
 * Covers 102 bytes at 18442.
 */
@delegate:ResourceContentHash(hash = 2008778758)
internal val Res.string.config_qr_none: StringResource by lazy {
      StringResource(
  id = "string:config_qr_none", 
  key = "config_qr_none",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 18442, 102),
      )
    )
}
/**
 * Covers 39 bytes at 18545.
 */
@delegate:ResourceContentHash(hash = -314329041)
internal val Res.string.config_qr_title: StringResource by lazy {
      StringResource(
  id = "string:config_qr_title", 
  key = "config_qr_title",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 18545, 39),
      )
    )
}
/**
 * Shares hash value 922665421 with config_menu_rename. Their ranges keep them apart: 35 bytes at
 * 18585 here and 34 bytes at 15091 there.
 */
@delegate:ResourceContentHash(hash = 922665421)
internal val Res.string.config_rename_title: StringResource by lazy {
      StringResource(
  id = "string:config_rename_title", 
  key = "config_rename_title",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 18585, 35),
      )
    )
}
/**
 * Covers 34 bytes at 18621.
 */
@delegate:ResourceContentHash(hash = 1134855438)
internal val Res.string.config_renamed: StringResource by lazy {
      StringResource(
  id = "string:config_renamed", 
  key = "config_renamed",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 18621, 34),
      )
    )
}
/**
 * Covers 28 bytes at 18656.
 */
@delegate:ResourceContentHash(hash = -28812340)
internal val Res.string.config_retry: StringResource by lazy {
      StringResource(
  id = "string:config_retry", 
  key = "config_retry",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 18656, 28),
      )
    )
}
/**
 * Covers 58 bytes at 18685.
 */
@delegate:ResourceContentHash(hash = 2085440623)
internal val Res.string.config_routing_changed: StringResource by lazy {
      StringResource(
  id = "string:config_routing_changed", 
  key = "config_routing_changed",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 18685, 58),
      )
    )
}
/**
 * Covers 37 bytes at 18826, after its _sub variant at 18744 to 18824.
 */
@delegate:ResourceContentHash(hash = -2141961437)
internal val Res.string.config_routing_global: StringResource by lazy {
      StringResource(
  id = "string:config_routing_global", 
  key = "config_routing_global",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 18826, 37),
      )
    )
}
/**
 * Covers 81 bytes from 18744.
 */
@delegate:ResourceContentHash(hash = -477005455)
internal val Res.string.config_routing_global_sub: StringResource by lazy {
      StringResource(
  id = "string:config_routing_global_sub", 
  key = "config_routing_global_sub",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 18744, 81),
      )
    )
}
/**
 * Covers 167 bytes at 18949, stored after config_routing_note_list.
 */
@delegate:ResourceContentHash(hash = -1890652089)
internal val Res.string.config_routing_note: StringResource by lazy {
      StringResource(
  id = "string:config_routing_note", 
  key = "config_routing_note",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 18949, 167),
      )
    )
}
/**
 * Covers 84 bytes at 18864.
 */
@delegate:ResourceContentHash(hash = -1889332205)
internal val Res.string.config_routing_note_list: StringResource by lazy {
      StringResource(
  id = "string:config_routing_note_list", 
  key = "config_routing_note_list",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 18864, 84),
      )
    )
}
/**
 * Covers 42 bytes at 19117.
 */
@delegate:ResourceContentHash(hash = -741506491)
internal val Res.string.config_routing_recommended: StringResource by lazy {
      StringResource(
  id = "string:config_routing_recommended", 
  key = "config_routing_recommended",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 19117, 42),
      )
    )
}
/**
 * Covers 44 bytes at 19281, after config_routing_smart_sub at 19160 to 19279.
 */
@delegate:ResourceContentHash(hash = -1783484789)
internal val Res.string.config_routing_smart: StringResource by lazy {
      StringResource(
  id = "string:config_routing_smart", 
  key = "config_routing_smart",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 19281, 44),
      )
    )
}
/**
 * Covers 120 bytes from 19160.
 */
@delegate:ResourceContentHash(hash = -1465500026)
internal val Res.string.config_routing_smart_sub: StringResource by lazy {
      StringResource(
  id = "string:config_routing_smart_sub", 
  key = "config_routing_smart_sub",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 19160, 120),
      )
    )
}
/**
 * Stored last of its group. The _none entry (19326, 156 bytes) and the _sub entry (19483, 171
 * bytes) come first, then 67 bytes here at 19655.
 */
@delegate:ResourceContentHash(hash = -81643789)
internal val Res.string.config_routing_subscription: StringResource by lazy {
      StringResource(
  id = "string:config_routing_subscription", 
  key = "config_routing_subscription",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 19655, 67),
      )
    )
}
/**
 * Covers 156 bytes at 19326.
 */
@delegate:ResourceContentHash(hash = -1432887924)
internal val Res.string.config_routing_subscription_none: StringResource by lazy {
      StringResource(
  id = "string:config_routing_subscription_none", 
  key = "config_routing_subscription_none",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 19326, 156),
      )
    )
}
/**
 * Covers 171 bytes at 19483, the largest size in this list.
 */
@delegate:ResourceContentHash(hash = 1190241574)
internal val Res.string.config_routing_subscription_sub: StringResource by lazy {
      StringResource(
  id = "string:config_routing_subscription_sub", 
  key = "config_routing_subscription_sub",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 19483, 171),
      )
    )
}
/**
 * Covers 44 bytes at 19723.
 */
@delegate:ResourceContentHash(hash = 1933620265)
internal val Res.string.config_routing_title: StringResource by lazy {
      StringResource(
  id = "string:config_routing_title", 
  key = "config_routing_title",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 19723, 44),
      )
    )
}
/**
 * Covers 27 bytes at 19768.
 */
@delegate:ResourceContentHash(hash = -2064450365)
internal val Res.string.config_save: StringResource by lazy {
      StringResource(
  id = "string:config_save", 
  key = "config_save",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 19768, 27),
      )
    )
}
/**
 * Covers 49 bytes at 19796.
 */
@delegate:ResourceContentHash(hash = 1426027561)
internal val Res.string.config_scan_allow: StringResource by lazy {
      StringResource(
  id = "string:config_scan_allow", 
  key = "config_scan_allow",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 19796, 49),
      )
    )
}
/**
 * Covers 80 bytes at 19846.
 */
@delegate:ResourceContentHash(hash = -2005004738)
internal val Res.string.config_scan_hint: StringResource by lazy {
      StringResource(
  id = "string:config_scan_hint", 
  key = "config_scan_hint",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 19846, 80),
      )
    )
}
/**
 * Covers 131 bytes at 19927.
 */
@delegate:ResourceContentHash(hash = 1206165382)
internal val Res.string.config_scan_need_camera: StringResource by lazy {
      StringResource(
  id = "string:config_scan_need_camera", 
  key = "config_scan_need_camera",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 19927, 131),
      )
    )
}
/**
 * Shares hash value -1325150005 with config_scan_no_camera_ios. In the file it comes after both
 * platform variants: 121 bytes at 20323.
 */
@delegate:ResourceContentHash(hash = -1325150005)
internal val Res.string.config_scan_no_camera: StringResource by lazy {
      StringResource(
  id = "string:config_scan_no_camera", 
  key = "config_scan_no_camera",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 20323, 121),
      )
    )
}
/**
 * Covers 137 bytes at 20059, first of the three no_camera entries in the file.
 */
@delegate:ResourceContentHash(hash = -814456954)
internal val Res.string.config_scan_no_camera_desktop: StringResource by lazy {
      StringResource(
  id = "string:config_scan_no_camera_desktop", 
  key = "config_scan_no_camera_desktop",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 20059, 137),
      )
    )
}
/**
 * Covers 125 bytes at 20197. Its size differs from config_scan_no_camera (121) despite the equal
 * hash value.
 */
@delegate:ResourceContentHash(hash = -1325150005)
internal val Res.string.config_scan_no_camera_ios: StringResource by lazy {
      StringResource(
  id = "string:config_scan_no_camera_ios", 
  key = "config_scan_no_camera_ios",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 20197, 125),
      )
    )
}
/**
 * Covers 113 bytes at 20445.
 */
@delegate:ResourceContentHash(hash = 450755391)
internal val Res.string.config_scan_photo: StringResource by lazy {
      StringResource(
  id = "string:config_scan_photo", 
  key = "config_scan_photo",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 20445, 113),
      )
    )
}
/**
 * Covers 60 bytes at 20559.
 */
@delegate:ResourceContentHash(hash = 124180588)
internal val Res.string.config_scan_settings: StringResource by lazy {
      StringResource(
  id = "string:config_scan_settings", 
  key = "config_scan_settings",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 20559, 60),
      )
    )
}
/**
 * Covers 46 bytes at 20620.
 */
@delegate:ResourceContentHash(hash = 1376349032)
internal val Res.string.config_scan_take_photo: StringResource by lazy {
      StringResource(
  id = "string:config_scan_take_photo", 
  key = "config_scan_take_photo",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 20620, 46),
      )
    )
}
/**
 * Covers 35 bytes at 20667.
 */
@delegate:ResourceContentHash(hash = -689502690)
internal val Res.string.config_sec_none: StringResource by lazy {
      StringResource(
  id = "string:config_sec_none", 
  key = "config_sec_none",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 20667, 35),
      )
    )
}
/**
 * Covers 38 bytes at 20703.
 */
@delegate:ResourceContentHash(hash = 1795270239)
internal val Res.string.config_sec_reality: StringResource by lazy {
      StringResource(
  id = "string:config_sec_reality", 
  key = "config_sec_reality",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 20703, 38),
      )
    )
}
/**
 * Covers 26 bytes at 20742, the smallest size in this list.
 */
@delegate:ResourceContentHash(hash = 2632139)
internal val Res.string.config_sec_tls: StringResource by lazy {
      StringResource(
  id = "string:config_sec_tls", 
  key = "config_sec_tls",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 20742, 26),
      )
    )
}
/**
 * Covers 47 bytes at 20769.
 */
@delegate:ResourceContentHash(hash = 617330118)
internal val Res.string.config_selected: StringResource by lazy {
      StringResource(
  id = "string:config_selected", 
  key = "config_selected",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 20769, 47),
      )
    )
}
/**
 * Covers 52 bytes at 20817.
 */
@delegate:ResourceContentHash(hash = -354335028)
internal val Res.string.config_service_proxy: StringResource by lazy {
      StringResource(
  id = "string:config_service_proxy", 
  key = "config_service_proxy",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 20817, 52),
      )
    )
}
/**
 * Covers 53 bytes at 20948, after config_service_tunnel_sub at 20870 to 20946.
 */
@delegate:ResourceContentHash(hash = 1604487418)
internal val Res.string.config_service_tunnel: StringResource by lazy {
      StringResource(
  id = "string:config_service_tunnel", 
  key = "config_service_tunnel",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 20948, 53),
      )
    )
}
/**
 * Covers 77 bytes from 20870.
 */
@delegate:ResourceContentHash(hash = 1641842108)
internal val Res.string.config_service_tunnel_sub: StringResource by lazy {
      StringResource(
  id = "string:config_service_tunnel_sub", 
  key = "config_service_tunnel_sub",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 20870, 77),
      )
    )
}
/**
 * Covers 75 bytes at 21002.
 */
@delegate:ResourceContentHash(hash = -1267640518)
internal val Res.string.config_services_loading: StringResource by lazy {
      StringResource(
  id = "string:config_services_loading", 
  key = "config_services_loading",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 21002, 75),
      )
    )
}
/**
 * Covers 124 bytes at 21078.
 */
@delegate:ResourceContentHash(hash = -1655810213)
internal val Res.string.config_services_none: StringResource by lazy {
      StringResource(
  id = "string:config_services_none", 
  key = "config_services_none",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 21078, 124),
      )
    )
}
/**
 * Covers 41 bytes at 21203.
 */
@delegate:ResourceContentHash(hash = 883415108)
internal val Res.string.config_share_copy: StringResource by lazy {
      StringResource(
  id = "string:config_share_copy", 
  key = "config_share_copy",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 21203, 41),
      )
    )
}
/**
 * Covers 39 bytes at 21245.
 */
@delegate:ResourceContentHash(hash = -1923840521)
internal val Res.string.config_share_system: StringResource by lazy {
      StringResource(
  id = "string:config_share_system", 
  key = "config_share_system",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 21245, 39),
      )
    )
}
/**
 * Covers 50 bytes at 21285.
 */
@delegate:ResourceContentHash(hash = -1061368235)
internal val Res.string.config_share_title: StringResource by lazy {
      StringResource(
  id = "string:config_share_title", 
  key = "config_share_title",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 21285, 50),
      )
    )
}
/**
 * Covers 76 bytes at 21336.
 */
@delegate:ResourceContentHash(hash = -1763097807)
internal val Res.string.config_share_unsupported: StringResource by lazy {
      StringResource(
  id = "string:config_share_unsupported", 
  key = "config_share_unsupported",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 21336, 76),
      )
    )
}
/**
 * The last range read here: 105 bytes from 21413 to 21517.
 */
@delegate:ResourceContentHash(hash = 2140972111)
internal val Res.string.config_share_warn: StringResource by lazy {
      StringResource(
  id = "string:config_share_warn", 
  key = "config_share_warn",
      items = setOf(
          ResourceItem(qualifiers = setOf(), path = "${MD}values/strings_config.commonMain.cvr", 21413, 105),
      )
    )
}

@InternalResourceApi
internal fun _collectCommonMainString3Resources(map: MutableMap<String, StringResource>) {
    // The map key is the same text as the resource's key field, so a lookup by that name returns
    // the matching handle.
    map.put("config_menu_edit_chain", Res.string.config_menu_edit_chain)
    map.put("config_menu_edit_chain_sub", Res.string.config_menu_edit_chain_sub)
    map.put("config_menu_edit_sub_off", Res.string.config_menu_edit_sub_off)
    map.put("config_menu_mine", Res.string.config_menu_mine)
    map.put("config_menu_rename", Res.string.config_menu_rename)
    map.put("config_menu_share", Res.string.config_menu_share)
    map.put("config_menu_share_sub", Res.string.config_menu_share_sub)
    map.put("config_more", Res.string.config_more)
    map.put("config_more_options", Res.string.config_more_options)
    map.put("config_name_empty", Res.string.config_name_empty)
    map.put("config_name_label", Res.string.config_name_label)
    map.put("config_never", Res.string.config_never)
    map.put("config_new_chain", Res.string.config_new_chain)
    map.put("config_next", Res.string.config_next)
    map.put("config_not_found", Res.string.config_not_found)
    map.put("config_opt_default", Res.string.config_opt_default)
    map.put("config_opt_none", Res.string.config_opt_none)
    map.put("config_paste", Res.string.config_paste)
    map.put("config_paste_hint", Res.string.config_paste_hint)
    map.put("config_paste_label", Res.string.config_paste_label)
    map.put("config_paste_title", Res.string.config_paste_title)
    map.put("config_pick_group_sub", Res.string.config_pick_group_sub)
    map.put("config_pick_hop_add", Res.string.config_pick_hop_add)
    map.put("config_pick_hop_insert", Res.string.config_pick_hop_insert)
    map.put("config_pick_hop_replace", Res.string.config_pick_hop_replace)
    map.put("config_pick_hop_title", Res.string.config_pick_hop_title)
    map.put("config_pick_in_chain", Res.string.config_pick_in_chain)
    map.put("config_pick_nothing", Res.string.config_pick_nothing)
    map.put("config_pick_protocol", Res.string.config_pick_protocol)
    map.put("config_pick_search", Res.string.config_pick_search)
    map.put("config_pick_value", Res.string.config_pick_value)
    // Registered like the rest even though its item lives in strings.commonMain.cvr. The map holds
    // handles only, whichever file backs them.
    map.put("config_placeholder", Res.string.config_placeholder)
    map.put("config_preview_all", Res.string.config_preview_all)
    map.put("config_preview_chains", Res.string.config_preview_chains)
    map.put("config_preview_checking_url", Res.string.config_preview_checking_url)
    map.put("config_preview_clear", Res.string.config_preview_clear)
    map.put("config_preview_exists", Res.string.config_preview_exists)
    map.put("config_preview_from_clipboard", Res.string.config_preview_from_clipboard)
    map.put("config_preview_from_clipboard_fmt", Res.string.config_preview_from_clipboard_fmt)
    map.put("config_preview_from_file", Res.string.config_preview_from_file)
    map.put("config_preview_from_qr", Res.string.config_preview_from_qr)
    map.put("config_preview_from_qr_fmt", Res.string.config_preview_from_qr_fmt)
    map.put("config_preview_from_text", Res.string.config_preview_from_text)
    map.put("config_preview_from_text_fmt", Res.string.config_preview_from_text_fmt)
    map.put("config_preview_go_sub", Res.string.config_preview_go_sub)
    map.put("config_preview_import", Res.string.config_preview_import)
    map.put("config_preview_nodes", Res.string.config_preview_nodes)
    map.put("config_preview_nothing", Res.string.config_preview_nothing)
    map.put("config_preview_overwrite_many", Res.string.config_preview_overwrite_many)
    map.put("config_preview_overwrite_one", Res.string.config_preview_overwrite_one)
    map.put("config_preview_skipped", Res.string.config_preview_skipped)
    map.put("config_preview_summary_bad", Res.string.config_preview_summary_bad)
    map.put("config_preview_summary_none", Res.string.config_preview_summary_none)
    map.put("config_preview_summary_ok", Res.string.config_preview_summary_ok)
    map.put("config_preview_summary_skip", Res.string.config_preview_summary_skip)
    map.put("config_preview_title", Res.string.config_preview_title)
    // The three gallery keys are registered as independent entries. Nothing here chooses between
    // the plain, desktop and ios variants.
    map.put("config_qr_gallery", Res.string.config_qr_gallery)
    map.put("config_qr_gallery_desktop", Res.string.config_qr_gallery_desktop)
    map.put("config_qr_gallery_ios", Res.string.config_qr_gallery_ios)
    map.put("config_qr_none", Res.string.config_qr_none)
    map.put("config_qr_title", Res.string.config_qr_title)
    map.put("config_rename_title", Res.string.config_rename_title)
    map.put("config_renamed", Res.string.config_renamed)
    map.put("config_retry", Res.string.config_retry)
    map.put("config_routing_changed", Res.string.config_routing_changed)
    map.put("config_routing_global", Res.string.config_routing_global)
    map.put("config_routing_global_sub", Res.string.config_routing_global_sub)
    map.put("config_routing_note", Res.string.config_routing_note)
    map.put("config_routing_note_list", Res.string.config_routing_note_list)
    map.put("config_routing_recommended", Res.string.config_routing_recommended)
    map.put("config_routing_smart", Res.string.config_routing_smart)
    map.put("config_routing_smart_sub", Res.string.config_routing_smart_sub)
    map.put("config_routing_subscription", Res.string.config_routing_subscription)
    map.put("config_routing_subscription_none", Res.string.config_routing_subscription_none)
    map.put("config_routing_subscription_sub", Res.string.config_routing_subscription_sub)
    map.put("config_routing_title", Res.string.config_routing_title)
    map.put("config_save", Res.string.config_save)
    map.put("config_scan_allow", Res.string.config_scan_allow)
    map.put("config_scan_hint", Res.string.config_scan_hint)
    map.put("config_scan_need_camera", Res.string.config_scan_need_camera)
    map.put("config_scan_no_camera", Res.string.config_scan_no_camera)
    // The no_camera keys, like the gallery ones, go in separately. Equal hash values on two of
    // them do not merge the map entries, because the map is keyed by name.
    map.put("config_scan_no_camera_desktop", Res.string.config_scan_no_camera_desktop)
    map.put("config_scan_no_camera_ios", Res.string.config_scan_no_camera_ios)
    map.put("config_scan_photo", Res.string.config_scan_photo)
    map.put("config_scan_settings", Res.string.config_scan_settings)
    map.put("config_scan_take_photo", Res.string.config_scan_take_photo)
    map.put("config_sec_none", Res.string.config_sec_none)
    map.put("config_sec_reality", Res.string.config_sec_reality)
    map.put("config_sec_tls", Res.string.config_sec_tls)
    map.put("config_selected", Res.string.config_selected)
    map.put("config_service_proxy", Res.string.config_service_proxy)
    map.put("config_service_tunnel", Res.string.config_service_tunnel)
    map.put("config_service_tunnel_sub", Res.string.config_service_tunnel_sub)
    map.put("config_services_loading", Res.string.config_services_loading)
    map.put("config_services_none", Res.string.config_services_none)
    map.put("config_share_copy", Res.string.config_share_copy)
    map.put("config_share_system", Res.string.config_share_system)
    map.put("config_share_title", Res.string.config_share_title)
    map.put("config_share_unsupported", Res.string.config_share_unsupported)
    // Last entry. A property added above without a matching put here stays reachable through
    // Res.string but is missing from the map.
    map.put("config_share_warn", Res.string.config_share_warn)
}
