/*
 * Declares lazily built Compose Multiplatform string handles for the ticket_, tickets_,
 * tip_relay_, upd_ and update_ keys, and a collector that registers them by key. Each property
 * builds its StringResource only on first read. That object holds an id, a key and one
 * qualifier-free ResourceItem, which names a .cvr file under MD plus a byte offset and byte length
 * inside it. The library later uses that item to load the text; no code here opens a file. The
 * collector reads all one hundred properties, so calling it creates every object and puts each
 * into the caller's map under its key.
 */
package com.calvovex.client.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Every item path below is this prefix plus a "values/..." file name. The ticket entries resolve
 * to "composeResources/com.calvovex.client.resources/values/strings_tickets.commonMain.cvr". If
 * the resource directory moves, this prefix has to change with it.
 */
private const val MD = "composeResources/com.calvovex.client.resources/"

@delegate:ResourceContentHash(2033661675)
public val Res.string.ticket_new_service: StringResource by lazy {
    StringResource(
      id = "string:ticket_new_service", 
      key = "ticket_new_service",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 3235, 34)), 
    )
}

/**
 * Byte order in the file differs from the order of this source. ticket_new_service_value starts at
 * 3178 and runs 56 bytes, ending at 3233. ticket_new_service starts at 3235, so it follows in the
 * file even though it is declared first here. If one length changes without shifting the offsets
 * after it, neighbouring entries would overlap or be cut short.
 */
@delegate:ResourceContentHash(728744980)
public val Res.string.ticket_new_service_value: StringResource by lazy {
    // The item's qualifier set is empty, and it is the only item in the set. So this declaration
    // has a single default variant and no alternative for other locales or configurations. Any
    // item added for a language would need its own ResourceItem, with that file's path, offset and
    // length.
    StringResource(
      id = "string:ticket_new_service_value", 
      key = "ticket_new_service_value",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 3178, 56)), 
    )
}

@delegate:ResourceContentHash(1653346402)
public val Res.string.ticket_new_site: StringResource by lazy {
    StringResource(
      id = "string:ticket_new_site", 
      key = "ticket_new_site",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 3355, 67)), 
    )
}

/**
 * In the numbers here, each entry starts one byte after the previous one ends.
 * ticket_new_site_hint covers 3270 plus 84, ending at 3353, and ticket_new_site starts at 3355.
 * That gives a quick way to check hand-edited offsets: each start should be the previous offset
 * plus its length plus one.
 */
@delegate:ResourceContentHash(-82648504)
public val Res.string.ticket_new_site_hint: StringResource by lazy {
    StringResource(
      id = "string:ticket_new_site_hint", 
      key = "ticket_new_site_hint",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 3270, 84)), 
    )
}

/**
 * ticket_new_subject runs from 3423 for 34 bytes, ending at 3456. ticket_new_submitting then
 * starts at 3458 and takes 49 bytes, which puts ticket_new_submit at 3508. In byte order the
 * submitting text therefore sits before the submit text, the reverse of this source order.
 */
@delegate:ResourceContentHash(1369686362)
public val Res.string.ticket_new_subject: StringResource by lazy {
    StringResource(
      id = "string:ticket_new_subject", 
      key = "ticket_new_subject",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 3423, 34)), 
    )
}

@delegate:ResourceContentHash(-1084157711)
public val Res.string.ticket_new_submit: StringResource by lazy {
    StringResource(
      id = "string:ticket_new_submit", 
      key = "ticket_new_submit",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 3508, 33)), 
    )
}

@delegate:ResourceContentHash(339444581)
public val Res.string.ticket_new_submitting: StringResource by lazy {
    StringResource(
      id = "string:ticket_new_submitting", 
      key = "ticket_new_submitting",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 3458, 49)), 
    )
}

@delegate:ResourceContentHash(321413597)
public val Res.string.ticket_new_testing_site: StringResource by lazy {
    StringResource(
      id = "string:ticket_new_testing_site", 
      key = "ticket_new_testing_site",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 3542, 55)), 
    )
}

/**
 * ticket_new_title carries the same hash number as tickets_empty_btn and tickets_new_cd. Their
 * items still differ: 3598/40, 4769/41 and 5144/38. Each delegate therefore resolves its own slice
 * of the file. Equal hash values here do not make the entries share a lookup or a cached object.
 */
@delegate:ResourceContentHash(501438029)
public val Res.string.ticket_new_title: StringResource by lazy {
    StringResource(
      id = "string:ticket_new_title", 
      key = "ticket_new_title",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 3598, 40)), 
    )
}

/**
 * This entry spans offsets 3639 to 3711, 73 bytes. The next entry, ticket_new_uploading, starts at
 * 3713 with 56 bytes.
 */
@delegate:ResourceContentHash(-282327390)
public val Res.string.ticket_new_too_many_shots: StringResource by lazy {
    StringResource(
      id = "string:ticket_new_too_many_shots", 
      key = "ticket_new_too_many_shots",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 3639, 73)), 
    )
}

@delegate:ResourceContentHash(193568720)
public val Res.string.ticket_new_uploading: StringResource by lazy {
    StringResource(
      id = "string:ticket_new_uploading", 
      key = "ticket_new_uploading",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 3713, 56)), 
    )
}

/**
 * ticket_no_service starts at 3770, right after ticket_new_uploading ends at 3768. It continues
 * the same packed run in strings_tickets.commonMain.cvr.
 */
@delegate:ResourceContentHash(345857951)
public val Res.string.ticket_no_service: StringResource by lazy {
    StringResource(
      id = "string:ticket_no_service", 
      key = "ticket_no_service",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 3770, 53)), 
    )
}

@delegate:ResourceContentHash(-878241987)
public val Res.string.ticket_number_copied: StringResource by lazy {
    StringResource(
      id = "string:ticket_number_copied", 
      key = "ticket_number_copied",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 3824, 56)), 
    )
}

/**
 * The five ticket_problem_ entries sit back to back in key order: 3881, 3931, 3968, 4008 and 4056.
 * For example, 3881 plus 49 is 3930, and the next starts at 3931. A new problem string placed
 * between them in the file would shift every later offset, including the tickets_ entries.
 */
@delegate:ResourceContentHash(1211950309)
public val Res.string.ticket_problem_cannot_connect: StringResource by lazy {
    StringResource(
      id = "string:ticket_problem_cannot_connect", 
      key = "ticket_problem_cannot_connect",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 3881, 49)), 
    )
}

@delegate:ResourceContentHash(2096651384)
public val Res.string.ticket_problem_other: StringResource by lazy {
    StringResource(
      id = "string:ticket_problem_other", 
      key = "ticket_problem_other",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 3931, 36)), 
    )
}

@delegate:ResourceContentHash(-299484901)
public val Res.string.ticket_problem_slow: StringResource by lazy {
    StringResource(
      id = "string:ticket_problem_slow", 
      key = "ticket_problem_slow",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 3968, 39)), 
    )
}

@delegate:ResourceContentHash(-746783074)
public val Res.string.ticket_problem_unstable: StringResource by lazy {
    StringResource(
      id = "string:ticket_problem_unstable", 
      key = "ticket_problem_unstable",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 4008, 47)), 
    )
}

@delegate:ResourceContentHash(2133024991)
public val Res.string.ticket_problem_wrong_region: StringResource by lazy {
    StringResource(
      id = "string:ticket_problem_wrong_region", 
      key = "ticket_problem_wrong_region",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 4056, 55)), 
    )
}

/**
 * ticket_problem_wrong_region ends at 4056 + 55 − 1 = 4110. ticket_remove_cd begins at 4112 and
 * runs 32 bytes.
 */
@delegate:ResourceContentHash(1156538675)
public val Res.string.ticket_remove_cd: StringResource by lazy {
    StringResource(
      id = "string:ticket_remove_cd", 
      key = "ticket_remove_cd",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 4112, 32)), 
    )
}

@delegate:ResourceContentHash(-1706288746)
public val Res.string.ticket_reply_auto_report: StringResource by lazy {
    StringResource(
      id = "string:ticket_reply_auto_report", 
      key = "ticket_reply_auto_report",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 4145, 56)), 
    )
}

@delegate:ResourceContentHash(963684018)
public val Res.string.ticket_reply_auto_shots: StringResource by lazy {
    StringResource(
      id = "string:ticket_reply_auto_shots", 
      key = "ticket_reply_auto_shots",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 4202, 47)), 
    )
}

/**
 * ticket_reply_hint is 45 bytes from 4250. The reply entries (auto_report at 4145, auto_shots at
 * 4202, hint at 4250) are laid out in the file in the same order as here.
 */
@delegate:ResourceContentHash(1702405392)
public val Res.string.ticket_reply_hint: StringResource by lazy {
    StringResource(
      id = "string:ticket_reply_hint", 
      key = "ticket_reply_hint",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 4250, 45)), 
    )
}

@delegate:ResourceContentHash(-1583949596)
public val Res.string.ticket_report_line: StringResource by lazy {
    StringResource(
      id = "string:ticket_report_line", 
      key = "ticket_report_line",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 4296, 58)), 
    )
}

/**
 * ticket_report_name_plain, declared below, comes first in the file: 4355 plus 48 ends at 4402.
 * ticket_report_name then starts at 4404. Reordering these declarations changes nothing at
 * runtime, because each item carries an absolute offset rather than a position in the list.
 */
@delegate:ResourceContentHash(1355443564)
public val Res.string.ticket_report_name: StringResource by lazy {
    StringResource(
      id = "string:ticket_report_name", 
      key = "ticket_report_name",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 4404, 50)), 
    )
}

@delegate:ResourceContentHash(1806517313)
public val Res.string.ticket_report_name_plain: StringResource by lazy {
    StringResource(
      id = "string:ticket_report_name_plain", 
      key = "ticket_report_name_plain",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 4355, 48)), 
    )
}

@delegate:ResourceContentHash(-708041073)
public val Res.string.ticket_report_open: StringResource by lazy {
    StringResource(
      id = "string:ticket_report_open", 
      key = "ticket_report_open",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 4455, 46)), 
    )
}

@delegate:ResourceContentHash(866562125)
public val Res.string.ticket_send_cd: StringResource by lazy {
    StringResource(
      id = "string:ticket_send_cd", 
      key = "ticket_send_cd",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 4502, 30)), 
    )
}

/**
 * ticket_service and ticket_staff sit next to each other at 4533/38 and 4572/40. Both read the
 * same tickets file as the rest of this group.
 */
@delegate:ResourceContentHash(-339609361)
public val Res.string.ticket_service: StringResource by lazy {
    StringResource(
      id = "string:ticket_service", 
      key = "ticket_service",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 4533, 38)), 
    )
}

@delegate:ResourceContentHash(-212463515)
public val Res.string.ticket_staff: StringResource by lazy {
    StringResource(
      id = "string:ticket_staff", 
      key = "ticket_staff",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 4572, 40)), 
    )
}

@delegate:ResourceContentHash(-445461198)
public val Res.string.ticket_subject_domestic: StringResource by lazy {
    StringResource(
      id = "string:ticket_subject_domestic", 
      key = "ticket_subject_domestic",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 4613, 39)), 
    )
}

@delegate:ResourceContentHash(-908278499)
public val Res.string.ticket_subject_where: StringResource by lazy {
    StringResource(
      id = "string:ticket_subject_where", 
      key = "ticket_subject_where",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 4653, 44)), 
    )
}

@delegate:ResourceContentHash(1948632668)
public val Res.string.ticket_thread_title: StringResource by lazy {
    StringResource(
      id = "string:ticket_thread_title", 
      key = "ticket_thread_title",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 4698, 35)), 
    )
}

@delegate:ResourceContentHash(-1206173199)
public val Res.string.tickets_closed: StringResource by lazy {
    StringResource(
      id = "string:tickets_closed", 
      key = "tickets_closed",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 4734, 34)), 
    )
}

@delegate:ResourceContentHash(501438029)
public val Res.string.tickets_empty_btn: StringResource by lazy {
    StringResource(
      id = "string:tickets_empty_btn", 
      key = "tickets_empty_btn",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 4769, 41)), 
    )
}

@delegate:ResourceContentHash(697070250)
public val Res.string.tickets_empty_closed: StringResource by lazy {
    StringResource(
      id = "string:tickets_empty_closed", 
      key = "tickets_empty_closed",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 4811, 60)), 
    )
}

@delegate:ResourceContentHash(-1046792672)
public val Res.string.tickets_empty_open: StringResource by lazy {
    StringResource(
      id = "string:tickets_empty_open", 
      key = "tickets_empty_open",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 4872, 58)), 
    )
}

/**
 * tickets_empty_sub is one of the longer ticket entries at 121 bytes. 4931 plus 121 ends at 5051,
 * and tickets_has_report starts at 5053. The length is a byte count, so for multi-byte text it is
 * larger than the number of characters.
 */
@delegate:ResourceContentHash(-1138222338)
public val Res.string.tickets_empty_sub: StringResource by lazy {
    StringResource(
      id = "string:tickets_empty_sub", 
      key = "tickets_empty_sub",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 4931, 121)), 
    )
}

@delegate:ResourceContentHash(585583119)
public val Res.string.tickets_has_report: StringResource by lazy {
    StringResource(
      id = "string:tickets_has_report", 
      key = "tickets_has_report",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 5053, 38)), 
    )
}

/**
 * tickets_load_failed covers 5092 to 5142. The next entry, tickets_new_cd, starts at 5144.
 */
@delegate:ResourceContentHash(1186563028)
public val Res.string.tickets_load_failed: StringResource by lazy {
    StringResource(
      id = "string:tickets_load_failed", 
      key = "tickets_load_failed",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 5092, 51)), 
    )
}

@delegate:ResourceContentHash(501438029)
public val Res.string.tickets_new_cd: StringResource by lazy {
    StringResource(
      id = "string:tickets_new_cd", 
      key = "tickets_new_cd",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 5144, 38)), 
    )
}

@delegate:ResourceContentHash(-2074628854)
public val Res.string.tickets_open: StringResource by lazy {
    StringResource(
      id = "string:tickets_open", 
      key = "tickets_open",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 5183, 32)), 
    )
}

@delegate:ResourceContentHash(-28812340)
public val Res.string.tickets_retry: StringResource by lazy {
    StringResource(
      id = "string:tickets_retry", 
      key = "tickets_retry",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 5216, 29)), 
    )
}

/**
 * The three sla entries are laid out desktop, ios, then the plain key. 5246 + 123 ends at 5368,
 * ios runs 5370 to 5488, and tickets_sla runs 5490 to 5604. tickets_title follows at 5606.
 * Declaring them in key order here does not match that byte order, and it does not need to.
 */
@delegate:ResourceContentHash(-2038029272)
public val Res.string.tickets_sla: StringResource by lazy {
    StringResource(
      id = "string:tickets_sla", 
      key = "tickets_sla",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 5490, 115)), 
    )
}

@delegate:ResourceContentHash(-1158075630)
public val Res.string.tickets_sla_desktop: StringResource by lazy {
    StringResource(
      id = "string:tickets_sla_desktop", 
      key = "tickets_sla_desktop",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 5246, 123)), 
    )
}

@delegate:ResourceContentHash(-760701610)
public val Res.string.tickets_sla_ios: StringResource by lazy {
    StringResource(
      id = "string:tickets_sla_ios", 
      key = "tickets_sla_ios",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 5370, 119)), 
    )
}

/**
 * tickets_title is the last strings_tickets entry in this file. Its 29 bytes from 5606 end at
 * 5634.
 */
@delegate:ResourceContentHash(1948632668)
public val Res.string.tickets_title: StringResource by lazy {
    StringResource(
      id = "string:tickets_title", 
      key = "tickets_title",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_tickets.commonMain.cvr", 5606, 29)), 
    )
}

/**
 * From here the path switches to strings_services.commonMain.cvr. Offsets count from the start of
 * whichever file the same item names, so 11902 here cannot be compared with the ticket offsets
 * above. Mixing a path from one file with an offset from another would read unrelated bytes.
 */
@delegate:ResourceContentHash(-1599137951)
public val Res.string.tip_relay_add: StringResource by lazy {
    StringResource(
      id = "string:tip_relay_add", 
      key = "tip_relay_add",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 11902, 41)), 
    )
}

@delegate:ResourceContentHash(1779637194)
public val Res.string.tip_relay_later: StringResource by lazy {
    StringResource(
      id = "string:tip_relay_later", 
      key = "tip_relay_later",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 11944, 39)), 
    )
}

/**
 * tip_relay_mine_sub comes before tip_relay_mine in the file. 11984 plus 42 ends at 12025, and
 * tip_relay_mine starts at 12027.
 */
@delegate:ResourceContentHash(-1711430919)
public val Res.string.tip_relay_mine: StringResource by lazy {
    StringResource(
      id = "string:tip_relay_mine", 
      key = "tip_relay_mine",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 12027, 38)), 
    )
}

@delegate:ResourceContentHash(-2097643030)
public val Res.string.tip_relay_mine_sub: StringResource by lazy {
    StringResource(
      id = "string:tip_relay_mine_sub", 
      key = "tip_relay_mine_sub",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 11984, 42)), 
    )
}

@delegate:ResourceContentHash(-1793803206)
public val Res.string.tip_relay_out: StringResource by lazy {
    StringResource(
      id = "string:tip_relay_out", 
      key = "tip_relay_out",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 12066, 29)), 
    )
}

/**
 * tip_relay_own is 101 bytes from 12096, ending at 12196. tip_relay_queued follows at 12198.
 */
@delegate:ResourceContentHash(-1131998084)
public val Res.string.tip_relay_own: StringResource by lazy {
    StringResource(
      id = "string:tip_relay_own", 
      key = "tip_relay_own",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 12096, 101)), 
    )
}

@delegate:ResourceContentHash(234937767)
public val Res.string.tip_relay_queued: StringResource by lazy {
    StringResource(
      id = "string:tip_relay_queued", 
      key = "tip_relay_queued",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 12198, 92)), 
    )
}

@delegate:ResourceContentHash(-405397308)
public val Res.string.tip_relay_reported: StringResource by lazy {
    StringResource(
      id = "string:tip_relay_reported", 
      key = "tip_relay_reported",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 12291, 78)), 
    )
}

/**
 * At 238 bytes, tip_relay_text has the largest length in this file. It spans 12370 to 12607, and
 * tip_relay_title begins at 12609.
 */
@delegate:ResourceContentHash(-1577522444)
public val Res.string.tip_relay_text: StringResource by lazy {
    StringResource(
      id = "string:tip_relay_text", 
      key = "tip_relay_text",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 12370, 238)), 
    )
}

@delegate:ResourceContentHash(-1639775363)
public val Res.string.tip_relay_title: StringResource by lazy {
    StringResource(
      id = "string:tip_relay_title", 
      key = "tip_relay_title",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 12609, 59)), 
    )
}

/**
 * The upd_ keys read strings_services.commonMain.cvr, not the strings_update file used by most
 * update_ keys. The key prefix does not decide the file; only the path in the item does.
 */
@delegate:ResourceContentHash(919911788)
public val Res.string.upd_dismiss: StringResource by lazy {
    StringResource(
      id = "string:upd_dismiss", 
      key = "upd_dismiss",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 12669, 27)), 
    )
}

@delegate:ResourceContentHash(-705908082)
public val Res.string.upd_history: StringResource by lazy {
    StringResource(
      id = "string:upd_history", 
      key = "upd_history",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 12697, 35)), 
    )
}

@delegate:ResourceContentHash(101769997)
public val Res.string.upd_text: StringResource by lazy {
    StringResource(
      id = "string:upd_text", 
      key = "upd_text",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 13094, 124)), 
    )
}

/**
 * The upd_text variants are packed in this file order: manual_quick at 12733 (117 bytes), manual
 * at 12851 (135), quick at 12987 (106), then plain at 13094 (124). Each start is the previous
 * start plus its length plus one, for example 12733 + 117 + 1 = 12851.
 */
@delegate:ResourceContentHash(-2024861944)
public val Res.string.upd_text_manual: StringResource by lazy {
    StringResource(
      id = "string:upd_text_manual", 
      key = "upd_text_manual",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 12851, 135)), 
    )
}

@delegate:ResourceContentHash(-779574509)
public val Res.string.upd_text_manual_quick: StringResource by lazy {
    StringResource(
      id = "string:upd_text_manual_quick", 
      key = "upd_text_manual_quick",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 12733, 117)), 
    )
}

@delegate:ResourceContentHash(-1662923239)
public val Res.string.upd_text_quick: StringResource by lazy {
    StringResource(
      id = "string:upd_text_quick", 
      key = "upd_text_quick",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 12987, 106)), 
    )
}

/**
 * upd_title starts at 13268, one byte after upd_title_manual ends at 13266. With 61 bytes it is
 * the last strings_services entry here.
 */
@delegate:ResourceContentHash(-1751910047)
public val Res.string.upd_title: StringResource by lazy {
    StringResource(
      id = "string:upd_title", 
      key = "upd_title",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 13268, 61)), 
    )
}

@delegate:ResourceContentHash(411653348)
public val Res.string.upd_title_manual: StringResource by lazy {
    StringResource(
      id = "string:upd_title_manual", 
      key = "upd_title_manual",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_services.commonMain.cvr", 13219, 48)), 
    )
}

/**
 * From here most update_ keys read strings_update.commonMain.cvr, starting at offset 889.
 * update_cancel follows at 936, after 46 bytes.
 */
@delegate:ResourceContentHash(1539735273)
public val Res.string.update_browser: StringResource by lazy {
    StringResource(
      id = "string:update_browser", 
      key = "update_browser",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 889, 46)), 
    )
}

@delegate:ResourceContentHash(-1717128564)
public val Res.string.update_cancel: StringResource by lazy {
    StringResource(
      id = "string:update_cancel", 
      key = "update_cancel",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 936, 37)), 
    )
}

@delegate:ResourceContentHash(2141600286)
public val Res.string.update_current: StringResource by lazy {
    StringResource(
      id = "string:update_current", 
      key = "update_current",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 974, 50)), 
    )
}

/**
 * update_download reads the base strings.commonMain.cvr, as do update_keep, update_lead,
 * update_title and update_version. Their offsets chain in that file: 622 + 39 + 1 = 662, then 662
 * + 131 + 1 = 794, 794 + 91 + 1 = 886 and 886 + 48 + 1 = 935. Moving one of these strings to
 * another file means changing both its path and its offset.
 */
@delegate:ResourceContentHash(-1297416765)
public val Res.string.update_download: StringResource by lazy {
    StringResource(
      id = "string:update_download", 
      key = "update_download",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 622, 39)), 
    )
}

@delegate:ResourceContentHash(1767888823)
public val Res.string.update_downloading: StringResource by lazy {
    StringResource(
      id = "string:update_downloading", 
      key = "update_downloading",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 1082, 58)), 
    )
}

/**
 * update_downloading_plain comes first in the file: 1025 plus 56 ends at 1080. update_downloading
 * starts at 1082 with 58 bytes.
 */
@delegate:ResourceContentHash(-32108879)
public val Res.string.update_downloading_plain: StringResource by lazy {
    StringResource(
      id = "string:update_downloading_plain", 
      key = "update_downloading_plain",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 1025, 56)), 
    )
}

/**
 * The update_fail_ entries run in key order from 1141 up to update_fail_server, which ends at 1885
 * + 126 − 1 = 2010. The storage variants that follow are not in key order.
 */
@delegate:ResourceContentHash(-142878946)
public val Res.string.update_fail_cancelled: StringResource by lazy {
    StringResource(
      id = "string:update_fail_cancelled", 
      key = "update_fail_cancelled",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 1141, 93)), 
    )
}

@delegate:ResourceContentHash(819049280)
public val Res.string.update_fail_corrupt: StringResource by lazy {
    StringResource(
      id = "string:update_fail_corrupt", 
      key = "update_fail_corrupt",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 1235, 103)), 
    )
}

@delegate:ResourceContentHash(-722726092)
public val Res.string.update_fail_install: StringResource by lazy {
    StringResource(
      id = "string:update_fail_install", 
      key = "update_fail_install",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 1339, 103)), 
    )
}

@delegate:ResourceContentHash(-606123018)
public val Res.string.update_fail_network: StringResource by lazy {
    StringResource(
      id = "string:update_fail_network", 
      key = "update_fail_network",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 1443, 87)), 
    )
}

@delegate:ResourceContentHash(924058335)
public val Res.string.update_fail_no_url: StringResource by lazy {
    StringResource(
      id = "string:update_fail_no_url", 
      key = "update_fail_no_url",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 1531, 98)), 
    )
}

@delegate:ResourceContentHash(-287931945)
public val Res.string.update_fail_not_newer: StringResource by lazy {
    StringResource(
      id = "string:update_fail_not_newer", 
      key = "update_fail_not_newer",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 1630, 97)), 
    )
}

@delegate:ResourceContentHash(-1301985807)
public val Res.string.update_fail_not_ours: StringResource by lazy {
    StringResource(
      id = "string:update_fail_not_ours", 
      key = "update_fail_not_ours",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 1728, 156)), 
    )
}

@delegate:ResourceContentHash(-1751458460)
public val Res.string.update_fail_server: StringResource by lazy {
    StringResource(
      id = "string:update_fail_server", 
      key = "update_fail_server",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 1885, 126)), 
    )
}

@delegate:ResourceContentHash(374654417)
public val Res.string.update_fail_storage: StringResource by lazy {
    StringResource(
      id = "string:update_fail_storage", 
      key = "update_fail_storage",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 2196, 83)), 
    )
}

/**
 * The storage variants are laid out desktop, ios, then plain. 2012 + 91 ends at 2102, ios covers
 * 2104 to 2194, and update_fail_storage covers 2196 to 2278.
 */
@delegate:ResourceContentHash(616767952)
public val Res.string.update_fail_storage_desktop: StringResource by lazy {
    StringResource(
      id = "string:update_fail_storage_desktop", 
      key = "update_fail_storage_desktop",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 2012, 91)), 
    )
}

@delegate:ResourceContentHash(-23450825)
public val Res.string.update_fail_storage_ios: StringResource by lazy {
    StringResource(
      id = "string:update_fail_storage_ios", 
      key = "update_fail_storage_ios",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 2104, 91)), 
    )
}

@delegate:ResourceContentHash(-1931237611)
public val Res.string.update_install: StringResource by lazy {
    StringResource(
      id = "string:update_install", 
      key = "update_install",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 2487, 42)), 
    )
}

@delegate:ResourceContentHash(1984544440)
public val Res.string.update_installing: StringResource by lazy {
    StringResource(
      id = "string:update_installing", 
      key = "update_installing",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 2373, 113)), 
    )
}

/**
 * update_installing_pc comes before update_installing in the file. 2280 plus 92 ends at 2371, and
 * update_installing starts at 2373 with 113 bytes.
 */
@delegate:ResourceContentHash(-402321598)
public val Res.string.update_installing_pc: StringResource by lazy {
    StringResource(
      id = "string:update_installing_pc", 
      key = "update_installing_pc",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 2280, 92)), 
    )
}

@delegate:ResourceContentHash(-1300598112)
public val Res.string.update_keep: StringResource by lazy {
    StringResource(
      id = "string:update_keep", 
      key = "update_keep",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 662, 131)), 
    )
}

@delegate:ResourceContentHash(1779637194)
public val Res.string.update_later: StringResource by lazy {
    StringResource(
      id = "string:update_later", 
      key = "update_later",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 2530, 36)), 
    )
}

@delegate:ResourceContentHash(-797926244)
public val Res.string.update_lead: StringResource by lazy {
    StringResource(
      id = "string:update_lead", 
      key = "update_lead",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 794, 91)), 
    )
}

/**
 * update_need_permission is 142 bytes from 2567, ending at 2708. update_new_version follows at
 * 2710.
 */
@delegate:ResourceContentHash(-1979519971)
public val Res.string.update_need_permission: StringResource by lazy {
    StringResource(
      id = "string:update_need_permission", 
      key = "update_need_permission",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 2567, 142)), 
    )
}

@delegate:ResourceContentHash(-1009398888)
public val Res.string.update_new_version: StringResource by lazy {
    StringResource(
      id = "string:update_new_version", 
      key = "update_new_version",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 2710, 50)), 
    )
}

@delegate:ResourceContentHash(1891461063)
public val Res.string.update_now: StringResource by lazy {
    StringResource(
      id = "string:update_now", 
      key = "update_now",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 2761, 26)), 
    )
}

@delegate:ResourceContentHash(-2062910604)
public val Res.string.update_open_settings: StringResource by lazy {
    StringResource(
      id = "string:update_open_settings", 
      key = "update_open_settings",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 2788, 40)), 
    )
}

@delegate:ResourceContentHash(70326846)
public val Res.string.update_open_website: StringResource by lazy {
    StringResource(
      id = "string:update_open_website", 
      key = "update_open_website",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 2829, 43)), 
    )
}

@delegate:ResourceContentHash(1620534743)
public val Res.string.update_page_title: StringResource by lazy {
    StringResource(
      id = "string:update_page_title", 
      key = "update_page_title",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 2873, 41)), 
    )
}

@delegate:ResourceContentHash(-28812340)
public val Res.string.update_retry: StringResource by lazy {
    StringResource(
      id = "string:update_retry", 
      key = "update_retry",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 2915, 28)), 
    )
}

@delegate:ResourceContentHash(1931947221)
public val Res.string.update_simulated: StringResource by lazy {
    StringResource(
      id = "string:update_simulated", 
      key = "update_simulated",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 2944, 96)), 
    )
}

@delegate:ResourceContentHash(-621511954)
public val Res.string.update_store: StringResource by lazy {
    StringResource(
      id = "string:update_store", 
      key = "update_store",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 3041, 48)), 
    )
}

@delegate:ResourceContentHash(-1425374216)
public val Res.string.update_title: StringResource by lazy {
    StringResource(
      id = "string:update_title", 
      key = "update_title",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 886, 48)), 
    )
}

@delegate:ResourceContentHash(1609581460)
public val Res.string.update_verifying: StringResource by lazy {
    StringResource(
      id = "string:update_verifying", 
      key = "update_verifying",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 3090, 56)), 
    )
}

@delegate:ResourceContentHash(-396099956)
public val Res.string.update_version: StringResource by lazy {
    StringResource(
      id = "string:update_version", 
      key = "update_version",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 935, 42)), 
    )
}

/**
 * update_wrong_variant is the last strings_update entry declared here. 3147 plus 116 ends at 3262.
 */
@delegate:ResourceContentHash(-1173332747)
public val Res.string.update_wrong_variant: StringResource by lazy {
    StringResource(
      id = "string:update_wrong_variant", 
      key = "update_wrong_variant",
      items = setOf(ResourceItem(setOf(), "${MD}values/strings_update.commonMain.cvr", 3147, 116)), 
    )
}

/**
 * The opt-in annotation means any caller must also opt in to InternalResourceApi, or the compiler
 * rejects the call. The function returns nothing and only writes into the map it is given.
 */
@InternalResourceApi
internal fun _collectCommonMainString10Resources(map: MutableMap<String, StringResource>) {
  // Each Res.string read forces that property's lazy block to run, so after this call all one
  // hundred StringResource objects exist. No text is loaded yet. put replaces any earlier value
  // under the same key and its return value is ignored. Each key in this function appears only
  // once, but entries already in the map under these keys are overwritten.
  map.put("ticket_new_service", Res.string.ticket_new_service)
  map.put("ticket_new_service_value", Res.string.ticket_new_service_value)
  map.put("ticket_new_site", Res.string.ticket_new_site)
  map.put("ticket_new_site_hint", Res.string.ticket_new_site_hint)
  map.put("ticket_new_subject", Res.string.ticket_new_subject)
  map.put("ticket_new_submit", Res.string.ticket_new_submit)
  map.put("ticket_new_submitting", Res.string.ticket_new_submitting)
  map.put("ticket_new_testing_site", Res.string.ticket_new_testing_site)
  map.put("ticket_new_title", Res.string.ticket_new_title)
  map.put("ticket_new_too_many_shots", Res.string.ticket_new_too_many_shots)
  map.put("ticket_new_uploading", Res.string.ticket_new_uploading)
  map.put("ticket_no_service", Res.string.ticket_no_service)
  map.put("ticket_number_copied", Res.string.ticket_number_copied)
  map.put("ticket_problem_cannot_connect", Res.string.ticket_problem_cannot_connect)
  map.put("ticket_problem_other", Res.string.ticket_problem_other)
  map.put("ticket_problem_slow", Res.string.ticket_problem_slow)
  map.put("ticket_problem_unstable", Res.string.ticket_problem_unstable)
  map.put("ticket_problem_wrong_region", Res.string.ticket_problem_wrong_region)
  map.put("ticket_remove_cd", Res.string.ticket_remove_cd)
  map.put("ticket_reply_auto_report", Res.string.ticket_reply_auto_report)
  map.put("ticket_reply_auto_shots", Res.string.ticket_reply_auto_shots)
  map.put("ticket_reply_hint", Res.string.ticket_reply_hint)
  map.put("ticket_report_line", Res.string.ticket_report_line)
  map.put("ticket_report_name", Res.string.ticket_report_name)
  map.put("ticket_report_name_plain", Res.string.ticket_report_name_plain)
  map.put("ticket_report_open", Res.string.ticket_report_open)
  map.put("ticket_send_cd", Res.string.ticket_send_cd)
  map.put("ticket_service", Res.string.ticket_service)
  map.put("ticket_staff", Res.string.ticket_staff)
  map.put("ticket_subject_domestic", Res.string.ticket_subject_domestic)
  map.put("ticket_subject_where", Res.string.ticket_subject_where)
  map.put("ticket_thread_title", Res.string.ticket_thread_title)
  map.put("tickets_closed", Res.string.tickets_closed)
  map.put("tickets_empty_btn", Res.string.tickets_empty_btn)
  map.put("tickets_empty_closed", Res.string.tickets_empty_closed)
  map.put("tickets_empty_open", Res.string.tickets_empty_open)
  map.put("tickets_empty_sub", Res.string.tickets_empty_sub)
  map.put("tickets_has_report", Res.string.tickets_has_report)
  map.put("tickets_load_failed", Res.string.tickets_load_failed)
  map.put("tickets_new_cd", Res.string.tickets_new_cd)
  map.put("tickets_open", Res.string.tickets_open)
  map.put("tickets_retry", Res.string.tickets_retry)
  map.put("tickets_sla", Res.string.tickets_sla)
  map.put("tickets_sla_desktop", Res.string.tickets_sla_desktop)
  map.put("tickets_sla_ios", Res.string.tickets_sla_ios)
  map.put("tickets_title", Res.string.tickets_title)
  // The map key string is written by hand and must match the property's key. A typo here would
  // register the resource under a different name, with no compile error.
  map.put("tip_relay_add", Res.string.tip_relay_add)
  map.put("tip_relay_later", Res.string.tip_relay_later)
  map.put("tip_relay_mine", Res.string.tip_relay_mine)
  map.put("tip_relay_mine_sub", Res.string.tip_relay_mine_sub)
  map.put("tip_relay_out", Res.string.tip_relay_out)
  map.put("tip_relay_own", Res.string.tip_relay_own)
  map.put("tip_relay_queued", Res.string.tip_relay_queued)
  map.put("tip_relay_reported", Res.string.tip_relay_reported)
  map.put("tip_relay_text", Res.string.tip_relay_text)
  map.put("tip_relay_title", Res.string.tip_relay_title)
  map.put("upd_dismiss", Res.string.upd_dismiss)
  map.put("upd_history", Res.string.upd_history)
  map.put("upd_text", Res.string.upd_text)
  map.put("upd_text_manual", Res.string.upd_text_manual)
  map.put("upd_text_manual_quick", Res.string.upd_text_manual_quick)
  map.put("upd_text_quick", Res.string.upd_text_quick)
  map.put("upd_title", Res.string.upd_title)
  map.put("upd_title_manual", Res.string.upd_title_manual)
  // Whether a key comes from strings_update or strings.commonMain.cvr makes no difference to
  // registration. Every update_ entry is put under its plain key, whichever file its item names.
  map.put("update_browser", Res.string.update_browser)
  map.put("update_cancel", Res.string.update_cancel)
  map.put("update_current", Res.string.update_current)
  map.put("update_download", Res.string.update_download)
  map.put("update_downloading", Res.string.update_downloading)
  map.put("update_downloading_plain", Res.string.update_downloading_plain)
  map.put("update_fail_cancelled", Res.string.update_fail_cancelled)
  map.put("update_fail_corrupt", Res.string.update_fail_corrupt)
  map.put("update_fail_install", Res.string.update_fail_install)
  map.put("update_fail_network", Res.string.update_fail_network)
  map.put("update_fail_no_url", Res.string.update_fail_no_url)
  map.put("update_fail_not_newer", Res.string.update_fail_not_newer)
  map.put("update_fail_not_ours", Res.string.update_fail_not_ours)
  map.put("update_fail_server", Res.string.update_fail_server)
  map.put("update_fail_storage", Res.string.update_fail_storage)
  map.put("update_fail_storage_desktop", Res.string.update_fail_storage_desktop)
  map.put("update_fail_storage_ios", Res.string.update_fail_storage_ios)
  map.put("update_install", Res.string.update_install)
  map.put("update_installing", Res.string.update_installing)
  map.put("update_installing_pc", Res.string.update_installing_pc)
  map.put("update_keep", Res.string.update_keep)
  map.put("update_later", Res.string.update_later)
  map.put("update_lead", Res.string.update_lead)
  map.put("update_need_permission", Res.string.update_need_permission)
  map.put("update_new_version", Res.string.update_new_version)
  map.put("update_now", Res.string.update_now)
  map.put("update_open_settings", Res.string.update_open_settings)
  map.put("update_open_website", Res.string.update_open_website)
  map.put("update_page_title", Res.string.update_page_title)
  map.put("update_retry", Res.string.update_retry)
  map.put("update_simulated", Res.string.update_simulated)
  map.put("update_store", Res.string.update_store)
  map.put("update_title", Res.string.update_title)
  map.put("update_verifying", Res.string.update_verifying)
  map.put("update_version", Res.string.update_version)
  // This is the last put. A property added above without a matching line here can still be used
  // directly, but it will not be in the map under its key.
  map.put("update_wrong_variant", Res.string.update_wrong_variant)
}
