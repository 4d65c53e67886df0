/*
 * Holds the host-dependent string resources as shared DeviceRes constants, one field per message.
 * Each field is built from one resource key and its _desktop and _ios variants, in that order. The
 * object only pairs the keys; picking the entry for the running host is left to code that reads a
 * DeviceRes, such as deviceString, which LoginScreen calls on its own passkey triple. Adding a
 * message means adding all three keys to the resources and one field here.
 */
package com.calvovex.client.core.util

import com.calvovex.client.resources.Res
import com.calvovex.client.resources.check_offline_text
import com.calvovex.client.resources.check_offline_text_desktop
import com.calvovex.client.resources.check_offline_text_ios
import com.calvovex.client.resources.check_offline_title
import com.calvovex.client.resources.check_offline_title_desktop
import com.calvovex.client.resources.check_offline_title_ios
import com.calvovex.client.resources.config_group_mine_sub
import com.calvovex.client.resources.config_group_mine_sub_desktop
import com.calvovex.client.resources.config_group_mine_sub_ios
import com.calvovex.client.resources.config_import_qr_sub
import com.calvovex.client.resources.config_import_qr_sub_desktop
import com.calvovex.client.resources.config_import_qr_sub_ios
import com.calvovex.client.resources.config_qr_gallery
import com.calvovex.client.resources.config_qr_gallery_desktop
import com.calvovex.client.resources.config_qr_gallery_ios
import com.calvovex.client.resources.config_scan_no_camera
import com.calvovex.client.resources.config_scan_no_camera_desktop
import com.calvovex.client.resources.config_scan_no_camera_ios
import com.calvovex.client.resources.report_auto_note
import com.calvovex.client.resources.report_auto_note_desktop
import com.calvovex.client.resources.report_auto_note_ios
import com.calvovex.client.resources.step_status_no_network
import com.calvovex.client.resources.step_status_no_network_desktop
import com.calvovex.client.resources.step_status_no_network_ios
import com.calvovex.client.resources.update_fail_storage
import com.calvovex.client.resources.update_fail_storage_desktop
import com.calvovex.client.resources.update_fail_storage_ios
import org.jetbrains.compose.resources.StringResource

/** 按宿主分手机、电脑、iPhone 三份的设备词，见 [DeviceRes]。 */
object DeviceTexts {
    /**
     * Argument order matters: the plain key first, then _desktop, then _ios. All three are
     * StringResource, so a swap still compiles and shows one host another host's wording.
     */
    val scanNoCamera: DeviceRes<StringResource> =
        DeviceRes(Res.string.config_scan_no_camera, Res.string.config_scan_no_camera_desktop, Res.string.config_scan_no_camera_ios)
    val qrGallery: DeviceRes<StringResource> =
        DeviceRes(Res.string.config_qr_gallery, Res.string.config_qr_gallery_desktop, Res.string.config_qr_gallery_ios)
    /**
     * The key read here is config_group_mine_sub, which the field name shortens.
     */
    val configMineSub: DeviceRes<StringResource> =
        DeviceRes(Res.string.config_group_mine_sub, Res.string.config_group_mine_sub_desktop, Res.string.config_group_mine_sub_ios)
    val importQrSub: DeviceRes<StringResource> =
        DeviceRes(Res.string.config_import_qr_sub, Res.string.config_import_qr_sub_desktop, Res.string.config_import_qr_sub_ios)
    /**
     * checkOfflineText and the next field are the text and the title of one offline message, both
     * read from check_offline_ keys.
     */
    val checkOfflineText: DeviceRes<StringResource> =
        DeviceRes(Res.string.check_offline_text, Res.string.check_offline_text_desktop, Res.string.check_offline_text_ios)
    val checkOfflineTitle: DeviceRes<StringResource> =
        DeviceRes(Res.string.check_offline_title, Res.string.check_offline_title_desktop, Res.string.check_offline_title_ios)
    val reportAutoNote: DeviceRes<StringResource> =
        DeviceRes(Res.string.report_auto_note, Res.string.report_auto_note_desktop, Res.string.report_auto_note_ios)
    /**
     * stepNoNetwork reads the step_status_no_network keys.
     */
    val stepNoNetwork: DeviceRes<StringResource> =
        DeviceRes(Res.string.step_status_no_network, Res.string.step_status_no_network_desktop, Res.string.step_status_no_network_ios)
    /**
     * updateFailStorage reads the update_fail_storage keys.
     */
    val updateFailStorage: DeviceRes<StringResource> =
        DeviceRes(Res.string.update_fail_storage, Res.string.update_fail_storage_desktop, Res.string.update_fail_storage_ios)
}
