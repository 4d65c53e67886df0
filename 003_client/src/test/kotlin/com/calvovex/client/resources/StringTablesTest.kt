/*
 * Formats every string resource in the generated Res tables and checks that the result is usable
 * text, then does the same for every string array. The argumentsPassed table says how many
 * numbered markers to hand each key. The test then requires each marker to appear in the output
 * and no positional %n$d or %n$s placeholder to remain. The counts of strings and arrays are
 * pinned, so adding or removing a resource fails here until the count and, where needed, the table
 * are updated.
 */
package com.calvovex.client.resources

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.getString
import org.jetbrains.compose.resources.getStringArray

class StringTablesTest {
    /** Keys whose callers pass format arguments, by the number they pass; every other key gets none. */
    private val argumentsPassed: Map<String, Int> = mapOf(
        1 to (
            "check_exit_match check_group_matrix_tunnel check_handshake_line check_mbps check_mx_entry_v6 " +
            "check_mx_ms check_partial_entries check_partial_lines check_partial_title check_report_failed " +
            "check_running_title check_seconds config_cell_rules_value config_chain_calvovex_sub " +
            "config_chain_exit_wait config_chain_fail_whitelist_text config_chain_hop_n " +
            "config_chain_issue_too_few config_chain_issue_too_many config_chain_saved " +
            "config_chain_sub_foreign config_chain_sub_ip config_chain_sub_mixed config_chain_tested " +
            "config_chain_testing_udp config_chain_udp_unreachable config_chain_whitelist_title " +
            "config_check_hs_cred config_check_hs_ok_noudp config_check_hs_ok_udp config_check_reach_fail " +
            "config_deleted config_format_config config_group_chains_sub config_group_mine_sub " +
            "config_group_mine_sub_desktop config_group_mine_sub_ios config_group_services_sub_noemail " +
            "config_imported config_imported_only_replaced config_latency_ms config_lines config_manual_fix " +
            "config_manual_saved config_manual_updated config_mask_sub config_more config_more_options " +
            "config_pick_group_sub config_pick_hop_insert config_pick_hop_replace config_pick_hop_title " +
            "config_pick_nothing config_pick_value config_preview_from_clipboard " +
            "config_preview_from_clipboard_fmt config_preview_from_qr config_preview_from_qr_fmt " +
            "config_preview_from_text config_preview_from_text_fmt config_preview_import " +
            "config_preview_overwrite_one config_preview_summary_ok config_selected config_service_proxy " +
            "config_service_tunnel config_service_tunnel_sub config_source_sub config_sub_deleted " +
            "config_sub_every config_sub_exists config_sub_exists_update config_sub_nodes_sorted " +
            "config_sub_refresh_failed config_sub_refreshed config_sub_result_ok config_sub_sub_collapsed " +
            "config_sub_sub_count config_sub_sub_traffic config_switched config_test_ok conn_entry " +
            "conn_failed_step conn_hop_n conn_ms conn_ms_plus conn_routing_skipped demo_last_error " +
            "demo_next_retry detail_changes_recent detail_month_used detail_of_limit detail_percent " +
            "detail_protocol_value detail_remaining devices_kick_title devices_kicked devices_last " +
            "diag_entries_down diag_entry_name diag_entry_ok diag_prefix diag_service_down diag_short_down " +
            "diag_short_line diag_short_rest_ok diag_short_site_http diag_site_not_tested diag_site_ok " +
            "diag_switched_entry entry_n exit_proxy exit_tunnel export_link export_saved fail_entries_timeout " +
            "fail_notices_some line_n me_account_sub me_devices_count me_version notify_expiry_body " +
            "notify_expiry_body_auto notify_expiry_today notify_ticket_title notify_traffic_body percent " +
            "report_note_avoided report_note_lines report_see_ticket service_no services_count " +
            "services_count_pull step_em_line step_em_ms step_em_protocol step_entry_done step_exit_expect " +
            "step_pick_run svc_daily_limit svc_daily_used_up svc_expired_on svc_expires svc_month " +
            "svc_month_used svc_today svc_used_of ticket_image_n ticket_moved ticket_new_done " +
            "ticket_new_more_shots ticket_new_testing_site ticket_report_line ticket_report_name " +
            "ticket_subject_where tip_relay_mine_sub update_current update_downloading_plain " +
            "update_new_version update_version "
        ),
        2 to (
            "check_exit_bad_text check_exit_mismatch check_net_value check_subtitle check_timing " +
            "config_chain_fail_title config_chain_issue_exit_no_udp config_chain_ok_text config_chain_step " +
            "config_chain_step_rejected config_chain_test_failed config_chain_whitelist_text_noip " +
            "config_check_exit_ok_noloc config_check_reach_ok config_check_time config_clip_found " +
            "config_group_services_sub config_imported_replaced config_preview_chains " +
            "config_preview_from_file config_preview_overwrite_many config_preview_summary_bad " +
            "config_preview_summary_skip config_sub_fail_still config_sub_fetch_ok config_sub_saved " +
            "config_sub_sub_traffic_expire config_sub_total_left config_sub_updated conn_connecting_step " +
            "demo_queue demo_uploaded detail_host_port devices_where diag_all_partial " +
            "diag_entries_all_lines_down diag_range diag_short_join diag_site_failed diag_site_http_error " +
            "diag_switched diag_where notify_expiry_days notify_traffic_title report_meta_plain " +
            "report_note_in_use step_em_fallback step_hop step_hop_fail step_pick_done step_pick_fail " +
            "svc_compact_foot svc_resume_la ticket_attach_report_sub ticket_service update_downloading "
        ),
        3 to (
            "config_chain_fail_whitelist_title config_chain_issue_duplicate config_chain_sub " +
            "config_chain_whitelist_text config_check_exit_ok diag_entries_partial report_meta svc_sub_proxy " +
            "svc_sub_tunnel ticket_new_service_value upd_text_manual_quick upd_text_quick "
        ),
        4 to (
            "upd_text upd_text_manual "
        ),
        6 to (
            "config_chain_issue_udp_blocked "
        ),
    ).flatMap { (n, keys) -> keys.trim().split(' ').map { it to n } }.toMap()

    @Test
    fun everyStringReadsBackWithTheArgumentsItsCallersPass() = runBlocking {
        val strings = Res.allStringResources
        // Pinned total: a new or removed string fails this until the number is changed, along with
        // argumentsPassed if the new text takes arguments.
        assertEquals(1107, strings.size)
        // Each key serves as its own assertion message, so a failure names the broken resource.
        for ((key, res) in strings) {
            // Keys not in the table get no arguments. A key listed under 2 gets the two markers
            // <1> and <2>.
            val n = argumentsPassed[key] ?: 0
            // Markers are numbered from 1 to line up with positional placeholders, so a text of
            // the form %1$s/%2$s reads back as <1>/<2>.
            val text = getString(res, *Array(n) { "<${it + 1}>" })
            assertTrue(text.isNotBlank(), key)
            // A positional placeholder still present means the text takes more arguments than
            // argumentsPassed says its callers pass.
            assertTrue(Regex("%\\d+\\$[ds]").find(text) == null, "$key keeps a placeholder: $text")
            (1..n).forEach { assertTrue("<$it>" in text, "$key drops argument $it: $text") }
        }
        val arrays = Res.allStringArrayResources
        // The string arrays are pinned at three. Each must load as a non-empty array with no blank
        // item.
        assertEquals(3, arrays.size)
        arrays.forEach { (key, res) -> assertTrue(getStringArray(res).let { a -> a.isNotEmpty() && a.all { it.isNotBlank() } }, key) }
    }
}
