/*
 * Describes where each config_* string lives. Every property below is an extension on Res.string
 * whose lazy delegate builds a StringResource from an id, a key and one ResourceItem. That item
 * names a byte offset and a byte length inside the shared strings_config.commonMain.cvr file. No
 * text is read here: the handles only locate entries, and all 100 of them use the same path, an
 * empty qualifier set and a single item, so each key has one variant.
 * _collectCommonMainString2Resources reads every property into a map the caller supplies, which
 * forces every lazy delegate to initialize.
 */
package com.calvovex.client.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Every ResourceItem joins this prefix with values/strings_config.commonMain.cvr, giving
 * composeResources/com.calvovex.client.resources/values/strings_config.commonMain.cvr. The package
 * segment has to match the directory the resource file is packaged under; otherwise every offset
 * below points into a path that does not match.
 */
private const val MD: String = "composeResources/com.calvovex.client.resources/"

@delegate:ResourceContentHash(-863074469)
internal val Res.string.config_f_alter_id: StringResource by 
    lazy {
    // The id and the key differ only by the string: prefix, and the key must equal the one put in
    // _collectCommonMainString2Resources. This item covers 37 bytes from offset 9418, so bytes
    // 9418 to 9454. config_f_auth starts at 9456, which is offset plus length plus one. That rule
    // holds for consecutive ranges throughout this list except before config_menu_edit.
    StringResource("string:config_f_alter_id", "config_f_alter_id",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        9418L, 37L)))
}

/**
 * Kotlin's lazy defaults to synchronized initialization. If two threads read config_f_auth for the
 * first time together, both receive the single StringResource the delegate stores, and later reads
 * return it without rebuilding.
 */
@delegate:ResourceContentHash(-1740006242)
internal val Res.string.config_f_auth: StringResource by 
    lazy {
    // The outer set holds one item, and that item's qualifier set is empty, so no locale, theme or
    // density variant exists for this key. A variant would need another ResourceItem in this set
    // with its own qualifiers, path, offset and length.
    StringResource("string:config_f_auth", "config_f_auth",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        9456L, 37L)))
}

@delegate:ResourceContentHash(-820077719)
internal val Res.string.config_f_cipher: StringResource by 
    lazy {
    StringResource("string:config_f_cipher", "config_f_cipher",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        9494L, 39L)))
}

@delegate:ResourceContentHash(-1736031942)
internal val Res.string.config_f_congestion: StringResource by 
    lazy {
    StringResource("string:config_f_congestion", "config_f_congestion",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        9534L, 43L)))
}

@delegate:ResourceContentHash(1140584143)
internal val Res.string.config_f_fingerprint: StringResource by 
    lazy {
    StringResource("string:config_f_fingerprint", "config_f_fingerprint",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        9578L, 36L)))
}

@delegate:ResourceContentHash(-1470752326)
internal val Res.string.config_f_flow: StringResource by 
    lazy {
    StringResource("string:config_f_flow", "config_f_flow",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        9615L, 29L)))
}

@delegate:ResourceContentHash(-1039803662)
internal val Res.string.config_f_host: StringResource by 
    lazy {
    StringResource("string:config_f_host", "config_f_host",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        9645L, 29L)))
}

@delegate:ResourceContentHash(-189438803)
internal val Res.string.config_f_insecure: StringResource by 
    lazy {
    StringResource("string:config_f_insecure", "config_f_insecure",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        9675L, 69L)))
}

@delegate:ResourceContentHash(1384961444)
internal val Res.string.config_f_local_address: StringResource by 
    lazy {
    StringResource("string:config_f_local_address", "config_f_local_address",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        9745L, 46L)))
}

@delegate:ResourceContentHash(314258485)
internal val Res.string.config_f_method: StringResource by 
    lazy {
    StringResource("string:config_f_method", "config_f_method",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        9792L, 39L)))
}

@delegate:ResourceContentHash(2587718)
internal val Res.string.config_f_mtu: StringResource by 
    lazy {
    // At 24 bytes this is the shortest range in the list. 9832 + 24 = 9856, and config_f_name
    // begins at 9857.
    StringResource("string:config_f_mtu", "config_f_mtu",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        9832L, 24L)))
}

@delegate:ResourceContentHash(-1857558269)
internal val Res.string.config_f_name: StringResource by 
    lazy {
    StringResource("string:config_f_name", "config_f_name",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        9857L, 29L)))
}

/**
 * The value -1756174158 also appears on config_mask_obfs, yet the ranges differ: 9887 for 37 bytes
 * here, 14011 for 40 bytes there. Eight config_f_ and config_mask_ pairs share values like this
 * (obfs, password, private_key, psk, public_key, short_id, username, uuid). Equal annotation
 * values therefore do not tie two keys to one range and cannot serve as unique ids.
 */
@delegate:ResourceContentHash(-1756174158)
internal val Res.string.config_f_obfs: StringResource by 
    lazy {
    StringResource("string:config_f_obfs", "config_f_obfs",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        9887L, 37L)))
}

@delegate:ResourceContentHash(-633565176)
internal val Res.string.config_f_password: StringResource by 
    lazy {
    StringResource("string:config_f_password", "config_f_password",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        9925L, 33L)))
}

@delegate:ResourceContentHash(1355475171)
internal val Res.string.config_f_path: StringResource by 
    lazy {
    StringResource("string:config_f_path", "config_f_path",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        9959L, 29L)))
}

@delegate:ResourceContentHash(-1905971363)
internal val Res.string.config_f_peer_public_key: StringResource by 
    lazy {
    // This range ends at 10036 (9989 + 48 - 1). The next range, at 10038, belongs to
    // config_f_plugin_opts, not to config_f_plugin, which is declared right after this one. Byte
    // order in the resource file does not follow the alphabetical declaration order used here.
    StringResource("string:config_f_peer_public_key", "config_f_peer_public_key",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        9989L, 48L)))
}

@delegate:ResourceContentHash(-1082310602)
internal val Res.string.config_f_plugin: StringResource by 
    lazy {
    // Offset 10083 lies above config_f_plugin_opts's 10038 even though this property is declared
    // first: plugin_opts covers 10038 to 10081 and this entry covers 10083 to 10113. Wherever one
    // key shown here is a prefix of another, the longer key's bytes come first. A new entry's
    // offset must therefore be read from the resource file, not inferred from its neighbours in
    // this list.
    StringResource("string:config_f_plugin", "config_f_plugin",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        10083L, 31L)))
}

@delegate:ResourceContentHash(-2021663091)
internal val Res.string.config_f_plugin_opts: StringResource by 
    lazy {
    StringResource("string:config_f_plugin_opts", "config_f_plugin_opts",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        10038L, 44L)))
}

@delegate:ResourceContentHash(2020477797)
internal val Res.string.config_f_port: StringResource by 
    lazy {
    StringResource("string:config_f_port", "config_f_port",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        10154L, 29L)))
}

@delegate:ResourceContentHash(-348764987)
internal val Res.string.config_f_ports: StringResource by 
    lazy {
    // This is the same reversal as the plugin pair. config_f_ports covers 10115 to 10152, and
    // config_f_port, declared above it, follows at 10154.
    StringResource("string:config_f_ports", "config_f_ports",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        10115L, 38L)))
}

@delegate:ResourceContentHash(1514420035)
internal val Res.string.config_f_private_key: StringResource by 
    lazy {
    StringResource("string:config_f_private_key", "config_f_private_key",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        10184L, 36L)))
}

@delegate:ResourceContentHash(1065105334)
internal val Res.string.config_f_protocol: StringResource by 
    lazy {
    StringResource("string:config_f_protocol", "config_f_protocol",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        10221L, 33L)))
}

@delegate:ResourceContentHash(525074575)
internal val Res.string.config_f_psk: StringResource by 
    lazy {
    StringResource("string:config_f_psk", "config_f_psk",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        10255L, 40L)))
}

@delegate:ResourceContentHash(-2138245083)
internal val Res.string.config_f_public_key: StringResource by 
    lazy {
    StringResource("string:config_f_public_key", "config_f_public_key",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        10296L, 35L)))
}

@delegate:ResourceContentHash(-500924533)
internal val Res.string.config_f_reserved: StringResource by 
    lazy {
    StringResource("string:config_f_reserved", "config_f_reserved",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        10332L, 37L)))
}

@delegate:ResourceContentHash(314244405)
internal val Res.string.config_f_security: StringResource by 
    lazy {
    StringResource("string:config_f_security", "config_f_security",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        10370L, 41L)))
}

@delegate:ResourceContentHash(-273686793)
internal val Res.string.config_f_server: StringResource by 
    lazy {
    StringResource("string:config_f_server", "config_f_server",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        10412L, 31L)))
}

@delegate:ResourceContentHash(-100338278)
internal val Res.string.config_f_service_name: StringResource by 
    lazy {
    StringResource("string:config_f_service_name", "config_f_service_name",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        10444L, 49L)))
}

@delegate:ResourceContentHash(-1357593446)
internal val Res.string.config_f_short_id: StringResource by 
    lazy {
    StringResource("string:config_f_short_id", "config_f_short_id",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        10494L, 37L)))
}

@delegate:ResourceContentHash(-1706142820)
internal val Res.string.config_f_sni: StringResource by 
    lazy {
    StringResource("string:config_f_sni", "config_f_sni",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        10532L, 48L)))
}

@delegate:ResourceContentHash(-103191306)
internal val Res.string.config_f_tls: StringResource by 
    lazy {
    StringResource("string:config_f_tls", "config_f_tls",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        10581L, 56L)))
}

@delegate:ResourceContentHash(1763008460)
internal val Res.string.config_f_transport: StringResource by 
    lazy {
    StringResource("string:config_f_transport", "config_f_transport",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        10638L, 42L)))
}

@delegate:ResourceContentHash(270729808)
internal val Res.string.config_f_username: StringResource by 
    lazy {
    StringResource("string:config_f_username", "config_f_username",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        10681L, 37L)))
}

@delegate:ResourceContentHash(1106693507)
internal val Res.string.config_f_uuid: StringResource by 
    lazy {
    StringResource("string:config_f_uuid", "config_f_uuid",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        10719L, 29L)))
}

@delegate:ResourceContentHash(1341008502)
internal val Res.string.config_file_default: StringResource by 
    lazy {
    // config_f_uuid runs from 10719 for 29 bytes, ending at 10747, and this entry starts at 10749.
    // So the config_f_ run and the config_file_ run sit next to each other in the resource file,
    // as they do in this list.
    StringResource("string:config_file_default", "config_file_default",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        10749L, 35L)))
}

@delegate:ResourceContentHash(-1058376296)
internal val Res.string.config_file_too_large: StringResource by 
    lazy {
    // This range is 101 bytes long, 10785 through 10885. Lengths vary from 24 bytes for
    // config_f_mtu to 191 for config_http_blocked, so each item states its length and none can be
    // derived from a fixed stride.
    StringResource("string:config_file_too_large", "config_file_too_large",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        10785L, 101L)))
}

@delegate:ResourceContentHash(-1224834985)
internal val Res.string.config_file_unreadable: StringResource by 
    lazy {
    StringResource("string:config_file_unreadable", "config_file_unreadable",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        10887L, 82L)))
}

@delegate:ResourceContentHash(619270392)
internal val Res.string.config_format_config: StringResource by 
    lazy {
    StringResource("string:config_format_config", "config_format_config",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        10970L, 48L)))
}

@delegate:ResourceContentHash(-1963870255)
internal val Res.string.config_gone: StringResource by 
    lazy {
    // config_gone ends at 11101 (11019 + 83 - 1). The next range is config_group_chains_sub at
    // 11103, with the shorter key config_group_chains after it at 11195.
    StringResource("string:config_gone", "config_gone",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        11019L, 83L)))
}

@delegate:ResourceContentHash(1448464052)
internal val Res.string.config_group_chains: StringResource by 
    lazy {
    StringResource("string:config_group_chains", "config_group_chains",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        11195L, 43L)))
}

@delegate:ResourceContentHash(-1956341047)
internal val Res.string.config_group_chains_sub: StringResource by 
    lazy {
    StringResource("string:config_group_chains_sub", "config_group_chains_sub",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        11103L, 91L)))
}

@delegate:ResourceContentHash(-1913478386)
internal val Res.string.config_group_mine: StringResource by 
    lazy {
    StringResource("string:config_group_mine", "config_group_mine",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        11489L, 49L)))
}

@delegate:ResourceContentHash(-1054489020)
internal val Res.string.config_group_mine_sub: StringResource by 
    lazy {
    StringResource("string:config_group_mine_sub", "config_group_mine_sub",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        11411L, 77L)))
}

@delegate:ResourceContentHash(-1406622525)
internal val Res.string.config_group_mine_sub_desktop: StringResource by 
    lazy {
    // Byte order for this group runs desktop (11239), ios (11325), config_group_mine_sub (11411),
    // then config_group_mine (11489). The desktop and ios strings are separate keys with their own
    // ranges, not qualifier variants of config_group_mine_sub, because every ResourceItem here has
    // an empty qualifier set.
    StringResource("string:config_group_mine_sub_desktop", "config_group_mine_sub_desktop",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        11239L, 85L)))
}

@delegate:ResourceContentHash(158267041)
internal val Res.string.config_group_mine_sub_ios: StringResource by 
    lazy {
    StringResource("string:config_group_mine_sub_ios", "config_group_mine_sub_ios",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        11325L, 85L)))
}

@delegate:ResourceContentHash(2108385537)
internal val Res.string.config_group_services: StringResource by 
    lazy {
    StringResource("string:config_group_services", "config_group_services",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        11687L, 49L)))
}

@delegate:ResourceContentHash(-347660188)
internal val Res.string.config_group_services_sub: StringResource by 
    lazy {
    StringResource("string:config_group_services_sub", "config_group_services_sub",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        11613L, 73L)))
}

@delegate:ResourceContentHash(-423958933)
internal val Res.string.config_group_services_sub_noemail: StringResource by 
    lazy {
    // This key and config_group_services_sub have the same 73-byte length but separate offsets,
    // 11539 and 11613. Each key resolves only its own range.
    StringResource("string:config_group_services_sub_noemail", "config_group_services_sub_noemail",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        11539L, 73L)))
}

@delegate:ResourceContentHash(625546920)
internal val Res.string.config_h_alpn: StringResource by 
    lazy {
    // config_group_services covers 11687 + 49, ending at 11735, and this range starts at 11737.
    // The config_h_ keys therefore follow the group strings directly.
    StringResource("string:config_h_alpn", "config_h_alpn",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        11737L, 37L)))
}

@delegate:ResourceContentHash(-925651157)
internal val Res.string.config_h_local_address: StringResource by 
    lazy {
    // This key is separate from config_f_local_address, with a separate range: 11775 for 62 bytes
    // here, 9745 for 46 bytes there. Changing one leaves the other untouched.
    StringResource("string:config_h_local_address", "config_h_local_address",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        11775L, 62L)))
}

@delegate:ResourceContentHash(1121378771)
internal val Res.string.config_h_ports: StringResource by 
    lazy {
    StringResource("string:config_h_ports", "config_h_ports",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        11838L, 38L)))
}

@delegate:ResourceContentHash(-390253686)
internal val Res.string.config_h_reserved: StringResource by 
    lazy {
    StringResource("string:config_h_reserved", "config_h_reserved",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        11877L, 33L)))
}

@delegate:ResourceContentHash(2023182841)
internal val Res.string.config_h_server: StringResource by 
    lazy {
    StringResource("string:config_h_server", "config_h_server",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        11911L, 39L)))
}

@delegate:ResourceContentHash(288059698)
internal val Res.string.config_http_blocked: StringResource by 
    lazy {
    // At 191 bytes, 11951 through 12141, this is the longest range in the list. It begins right
    // after config_h_server (11911 + 39 = 11950), and config_import_file_sub follows at 12143.
    StringResource("string:config_http_blocked", "config_http_blocked",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        11951L, 191L)))
}

@delegate:ResourceContentHash(-647383694)
internal val Res.string.config_import: StringResource by 
    lazy {
    // config_import is declared before the other config_import_ keys but stored after all of them.
    // Its 29 bytes start at 13386, past config_imported, which ends at 13384 (13330 + 55 - 1).
    // Anyone tracing offsets in order reaches this key last in the import group.
    StringResource("string:config_import", "config_import",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        13386L, 29L)))
}

@delegate:ResourceContentHash(-1421391015)
internal val Res.string.config_import_file: StringResource by 
    lazy {
    StringResource("string:config_import_file", "config_import_file",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        12242L, 46L)))
}

@delegate:ResourceContentHash(983257195)
internal val Res.string.config_import_file_sub: StringResource by 
    lazy {
    StringResource("string:config_import_file_sub", "config_import_file_sub",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        12143L, 98L)))
}

@delegate:ResourceContentHash(695072111)
internal val Res.string.config_import_manual: StringResource by 
    lazy {
    StringResource("string:config_import_manual", "config_import_manual",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        12366L, 44L)))
}

@delegate:ResourceContentHash(1510135714)
internal val Res.string.config_import_manual_sub: StringResource by 
    lazy {
    StringResource("string:config_import_manual_sub", "config_import_manual_sub",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        12289L, 76L)))
}

@delegate:ResourceContentHash(-124297453)
internal val Res.string.config_import_paste: StringResource by 
    lazy {
    StringResource("string:config_import_paste", "config_import_paste",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        12571L, 43L)))
}

@delegate:ResourceContentHash(-830917975)
internal val Res.string.config_import_paste_sub: StringResource by 
    lazy {
    StringResource("string:config_import_paste_sub", "config_import_paste_sub",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        12411L, 159L)))
}

@delegate:ResourceContentHash(-314329041)
internal val Res.string.config_import_qr: StringResource by 
    lazy {
    StringResource("string:config_import_qr", "config_import_qr",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        12878L, 40L)))
}

@delegate:ResourceContentHash(-411897405)
internal val Res.string.config_import_qr_sub: StringResource by 
    lazy {
    StringResource("string:config_import_qr_sub", "config_import_qr_sub",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        12793L, 84L)))
}

@delegate:ResourceContentHash(-1523413501)
internal val Res.string.config_import_qr_sub_desktop: StringResource by 
    lazy {
    StringResource("string:config_import_qr_sub_desktop", "config_import_qr_sub_desktop",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        12615L, 88L)))
}

/**
 * This entry has the same ResourceContentHash value as config_import_qr_sub, -411897405. The
 * ranges still differ: 12704 for 88 bytes here against 12793 for 84 bytes there.
 */
@delegate:ResourceContentHash(-411897405)
internal val Res.string.config_import_qr_sub_ios: StringResource by 
    lazy {
    StringResource("string:config_import_qr_sub_ios", "config_import_qr_sub_ios",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        12704L, 88L)))
}

@delegate:ResourceContentHash(-1278853422)
internal val Res.string.config_import_sub: StringResource by 
    lazy {
    StringResource("string:config_import_sub", "config_import_sub",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        13069L, 41L)))
}

@delegate:ResourceContentHash(375260157)
internal val Res.string.config_import_sub_sub: StringResource by 
    lazy {
    // This key is separate from config_import_sub. Its 149 bytes run from 12919 to 13067, and
    // config_import_sub follows at 13069, in line with the prefix ordering shown at
    // config_f_plugin.
    StringResource("string:config_import_sub_sub", "config_import_sub_sub",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        12919L, 149L)))
}

@delegate:ResourceContentHash(928541169)
internal val Res.string.config_import_title: StringResource by 
    lazy {
    StringResource("string:config_import_title", "config_import_title",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        13111L, 55L)))
}

@delegate:ResourceContentHash(-2129544944)
internal val Res.string.config_imported: StringResource by 
    lazy {
    StringResource("string:config_imported", "config_imported",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        13330L, 55L)))
}

@delegate:ResourceContentHash(-205682341)
internal val Res.string.config_imported_only_replaced: StringResource by 
    lazy {
    // The three config_imported keys are stored as _only_replaced (13167), _replaced (13237) and
    // plain config_imported (13330). Each is its own StringResource with one item, and nothing in
    // this file links them.
    StringResource("string:config_imported_only_replaced", "config_imported_only_replaced",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        13167L, 69L)))
}

@delegate:ResourceContentHash(707086782)
internal val Res.string.config_imported_replaced: StringResource by 
    lazy {
    StringResource("string:config_imported_replaced", "config_imported_replaced",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        13237L, 92L)))
}

@delegate:ResourceContentHash(-1184438657)
internal val Res.string.config_latency_ms: StringResource by 
    lazy {
    // This range starts at 13416, one byte past the end of config_import at 13414. The import
    // group therefore closes the stretch that began at 12143.
    StringResource("string:config_latency_ms", "config_latency_ms",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        13416L, 37L)))
}

@delegate:ResourceContentHash(1196644451)
internal val Res.string.config_latency_timeout: StringResource by 
    lazy {
    StringResource("string:config_latency_timeout", "config_latency_timeout",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        13454L, 38L)))
}

@delegate:ResourceContentHash(-1648594529)
internal val Res.string.config_less_options: StringResource by 
    lazy {
    StringResource("string:config_less_options", "config_less_options",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        13493L, 51L)))
}

@delegate:ResourceContentHash(-1131467500)
internal val Res.string.config_lines: StringResource by 
    lazy {
    StringResource("string:config_lines", "config_lines",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        13545L, 32L)))
}

/**
 * The value -582166615 recurs on config_menu_edit, whose range is 15009 for 40 bytes, against
 * 13578 for 48 bytes here.
 */
@delegate:ResourceContentHash(-582166615)
internal val Res.string.config_manual_edit_title: StringResource by 
    lazy {
    StringResource("string:config_manual_edit_title", "config_manual_edit_title",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        13578L, 48L)))
}

@delegate:ResourceContentHash(247250299)
internal val Res.string.config_manual_fix: StringResource by 
    lazy {
    StringResource("string:config_manual_fix", "config_manual_fix",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        13627L, 93L)))
}

@delegate:ResourceContentHash(405410085)
internal val Res.string.config_manual_saved: StringResource by 
    lazy {
    StringResource("string:config_manual_saved", "config_manual_saved",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        13721L, 55L)))
}

@delegate:ResourceContentHash(-592847196)
internal val Res.string.config_manual_title: StringResource by 
    lazy {
    StringResource("string:config_manual_title", "config_manual_title",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        13777L, 43L)))
}

@delegate:ResourceContentHash(1971746175)
internal val Res.string.config_manual_updated: StringResource by 
    lazy {
    StringResource("string:config_manual_updated", "config_manual_updated",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        13821L, 57L)))
}

@delegate:ResourceContentHash(-639508153)
internal val Res.string.config_mask_hidden: StringResource by 
    lazy {
    StringResource("string:config_mask_hidden", "config_mask_hidden",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        13879L, 38L)))
}

@delegate:ResourceContentHash(-1010629202)
internal val Res.string.config_mask_node: StringResource by 
    lazy {
    StringResource("string:config_mask_node", "config_mask_node",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        13918L, 32L)))
}

@delegate:ResourceContentHash(-784490726)
internal val Res.string.config_mask_not_sub: StringResource by 
    lazy {
    // config_mask_not_sub and config_mask_sub are distinct keys with distinct ranges, 13951 and
    // 14294. This one ends at 14009, and config_mask_obfs follows at 14011.
    StringResource("string:config_mask_not_sub", "config_mask_not_sub",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        13951L, 59L)))
}

@delegate:ResourceContentHash(-1756174158)
internal val Res.string.config_mask_obfs: StringResource by 
    lazy {
    StringResource("string:config_mask_obfs", "config_mask_obfs",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        14011L, 40L)))
}

@delegate:ResourceContentHash(-633565176)
internal val Res.string.config_mask_password: StringResource by 
    lazy {
    StringResource("string:config_mask_password", "config_mask_password",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        14052L, 36L)))
}

@delegate:ResourceContentHash(1514420035)
internal val Res.string.config_mask_private_key: StringResource by 
    lazy {
    StringResource("string:config_mask_private_key", "config_mask_private_key",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        14089L, 39L)))
}

@delegate:ResourceContentHash(525074575)
internal val Res.string.config_mask_psk: StringResource by 
    lazy {
    StringResource("string:config_mask_psk", "config_mask_psk",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        14129L, 43L)))
}

@delegate:ResourceContentHash(-2138245083)
internal val Res.string.config_mask_public_key: StringResource by 
    lazy {
    StringResource("string:config_mask_public_key", "config_mask_public_key",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        14173L, 38L)))
}

@delegate:ResourceContentHash(-1357593446)
internal val Res.string.config_mask_short_id: StringResource by 
    lazy {
    StringResource("string:config_mask_short_id", "config_mask_short_id",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        14212L, 40L)))
}

@delegate:ResourceContentHash(-674021773)
internal val Res.string.config_mask_sub: StringResource by 
    lazy {
    StringResource("string:config_mask_sub", "config_mask_sub",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        14294L, 71L)))
}

@delegate:ResourceContentHash(-889580695)
internal val Res.string.config_mask_subscription: StringResource by 
    lazy {
    // config_mask_subscription is declared after config_mask_sub but stored before it. Its 40
    // bytes from 14253 end at 14292, and config_mask_sub starts at 14294, consistent with the
    // longer key of a prefix pair coming first.
    StringResource("string:config_mask_subscription", "config_mask_subscription",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        14253L, 40L)))
}

@delegate:ResourceContentHash(270729808)
internal val Res.string.config_mask_username: StringResource by 
    lazy {
    StringResource("string:config_mask_username", "config_mask_username",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        14366L, 40L)))
}

@delegate:ResourceContentHash(1106693507)
internal val Res.string.config_mask_uuid: StringResource by 
    lazy {
    StringResource("string:config_mask_uuid", "config_mask_uuid",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        14407L, 32L)))
}

@delegate:ResourceContentHash(2072668000)
internal val Res.string.config_menu_check: StringResource by 
    lazy {
    StringResource("string:config_menu_check", "config_menu_check",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        14598L, 41L)))
}

@delegate:ResourceContentHash(2045647083)
internal val Res.string.config_menu_check_chain_sub: StringResource by 
    lazy {
    // This is the first of the three config_menu_check keys in byte order: _chain_sub at 14440,
    // _sub at 14524, then config_menu_check at 14598. Each starts one byte after the previous
    // range ends.
    StringResource("string:config_menu_check_chain_sub", "config_menu_check_chain_sub",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        14440L, 83L)))
}

@delegate:ResourceContentHash(2056909363)
internal val Res.string.config_menu_check_sub: StringResource by 
    lazy {
    StringResource("string:config_menu_check_sub", "config_menu_check_sub",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        14524L, 73L)))
}

@delegate:ResourceContentHash(1936665796)
internal val Res.string.config_menu_connect: StringResource by 
    lazy {
    StringResource("string:config_menu_connect", "config_menu_connect",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        14640L, 43L)))
}

@delegate:ResourceContentHash(-1634001564)
internal val Res.string.config_menu_delete: StringResource by 
    lazy {
    // config_menu_delete_sub (14684, 82 bytes) precedes this key, which covers 14767 to 14800.
    StringResource("string:config_menu_delete", "config_menu_delete",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        14767L, 34L)))
}

@delegate:ResourceContentHash(-816262385)
internal val Res.string.config_menu_delete_sub: StringResource by 
    lazy {
    StringResource("string:config_menu_delete_sub", "config_menu_delete_sub",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        14684L, 82L)))
}

@delegate:ResourceContentHash(-582166615)
internal val Res.string.config_menu_edit: StringResource by 
    lazy {
    // Offset 15009 breaks the offset-plus-length-plus-one spacing: after config_menu_delete the
    // rule gives 14767 + 34 + 1 = 14802. The 208 bytes from 14801 to 15008 are covered by no range
    // in this list, so a spacing check would not hold here.
    StringResource("string:config_menu_edit", "config_menu_edit",
        setOf(ResourceItem(setOf(),
        "${MD}values/strings_config.commonMain.cvr",
        15009L, 40L)))
}

/**
 * Registers every string resource of this file under its key.
 */
@InternalResourceApi
internal fun _collectCommonMainString2Resources(map: MutableMap<String, StringResource>) {
  // Each put reads its property, so one call runs all 100 lazy initializers, not only the ones a
  // screen later uses. Each delegate keeps its first value, so the map holds the same
  // StringResource instances that direct property reads return afterwards.
  map.put("config_f_alter_id", Res.string.config_f_alter_id)
  // Every map key equals the second StringResource argument of its property, so a lookup by key
  // and a read of the property give the same object. Renaming a key means changing the put, the
  // constructor key and the string: id together.
  map.put("config_f_auth", Res.string.config_f_auth)
  map.put("config_f_cipher", Res.string.config_f_cipher)
  map.put("config_f_congestion", Res.string.config_f_congestion)
  map.put("config_f_fingerprint", Res.string.config_f_fingerprint)
  map.put("config_f_flow", Res.string.config_f_flow)
  map.put("config_f_host", Res.string.config_f_host)
  map.put("config_f_insecure", Res.string.config_f_insecure)
  map.put("config_f_local_address", Res.string.config_f_local_address)
  map.put("config_f_method", Res.string.config_f_method)
  map.put("config_f_mtu", Res.string.config_f_mtu)
  map.put("config_f_name", Res.string.config_f_name)
  map.put("config_f_obfs", Res.string.config_f_obfs)
  map.put("config_f_password", Res.string.config_f_password)
  map.put("config_f_path", Res.string.config_f_path)
  map.put("config_f_peer_public_key", Res.string.config_f_peer_public_key)
  map.put("config_f_plugin", Res.string.config_f_plugin)
  map.put("config_f_plugin_opts", Res.string.config_f_plugin_opts)
  map.put("config_f_port", Res.string.config_f_port)
  map.put("config_f_ports", Res.string.config_f_ports)
  map.put("config_f_private_key", Res.string.config_f_private_key)
  map.put("config_f_protocol", Res.string.config_f_protocol)
  map.put("config_f_psk", Res.string.config_f_psk)
  map.put("config_f_public_key", Res.string.config_f_public_key)
  map.put("config_f_reserved", Res.string.config_f_reserved)
  map.put("config_f_security", Res.string.config_f_security)
  map.put("config_f_server", Res.string.config_f_server)
  map.put("config_f_service_name", Res.string.config_f_service_name)
  map.put("config_f_short_id", Res.string.config_f_short_id)
  map.put("config_f_sni", Res.string.config_f_sni)
  map.put("config_f_tls", Res.string.config_f_tls)
  map.put("config_f_transport", Res.string.config_f_transport)
  map.put("config_f_username", Res.string.config_f_username)
  map.put("config_f_uuid", Res.string.config_f_uuid)
  // MutableMap.put replaces any value already stored under the same key. If several collectors
  // fill one map, a repeated key keeps whichever registration ran last; within this function the
  // 100 keys are all distinct.
  map.put("config_file_default", Res.string.config_file_default)
  map.put("config_file_too_large", Res.string.config_file_too_large)
  map.put("config_file_unreadable", Res.string.config_file_unreadable)
  map.put("config_format_config", Res.string.config_format_config)
  map.put("config_gone", Res.string.config_gone)
  map.put("config_group_chains", Res.string.config_group_chains)
  map.put("config_group_chains_sub", Res.string.config_group_chains_sub)
  map.put("config_group_mine", Res.string.config_group_mine)
  map.put("config_group_mine_sub", Res.string.config_group_mine_sub)
  // Platform-named keys such as the _desktop and _ios variants are registered like any other key.
  // Nothing here chooses between them.
  map.put("config_group_mine_sub_desktop", Res.string.config_group_mine_sub_desktop)
  map.put("config_group_mine_sub_ios", Res.string.config_group_mine_sub_ios)
  map.put("config_group_services", Res.string.config_group_services)
  map.put("config_group_services_sub", Res.string.config_group_services_sub)
  map.put("config_group_services_sub_noemail", Res.string.config_group_services_sub_noemail)
  map.put("config_h_alpn", Res.string.config_h_alpn)
  map.put("config_h_local_address", Res.string.config_h_local_address)
  map.put("config_h_ports", Res.string.config_h_ports)
  map.put("config_h_reserved", Res.string.config_h_reserved)
  map.put("config_h_server", Res.string.config_h_server)
  map.put("config_http_blocked", Res.string.config_http_blocked)
  // Insertion order here follows the alphabetical declarations, so config_import goes in before
  // config_import_file. That order has no tie to the byte offsets, where config_import is stored
  // last of its group.
  map.put("config_import", Res.string.config_import)
  map.put("config_import_file", Res.string.config_import_file)
  map.put("config_import_file_sub", Res.string.config_import_file_sub)
  map.put("config_import_manual", Res.string.config_import_manual)
  map.put("config_import_manual_sub", Res.string.config_import_manual_sub)
  map.put("config_import_paste", Res.string.config_import_paste)
  map.put("config_import_paste_sub", Res.string.config_import_paste_sub)
  map.put("config_import_qr", Res.string.config_import_qr)
  map.put("config_import_qr_sub", Res.string.config_import_qr_sub)
  map.put("config_import_qr_sub_desktop", Res.string.config_import_qr_sub_desktop)
  map.put("config_import_qr_sub_ios", Res.string.config_import_qr_sub_ios)
  map.put("config_import_sub", Res.string.config_import_sub)
  map.put("config_import_sub_sub", Res.string.config_import_sub_sub)
  map.put("config_import_title", Res.string.config_import_title)
  map.put("config_imported", Res.string.config_imported)
  map.put("config_imported_only_replaced", Res.string.config_imported_only_replaced)
  map.put("config_imported_replaced", Res.string.config_imported_replaced)
  map.put("config_latency_ms", Res.string.config_latency_ms)
  map.put("config_latency_timeout", Res.string.config_latency_timeout)
  map.put("config_less_options", Res.string.config_less_options)
  map.put("config_lines", Res.string.config_lines)
  map.put("config_manual_edit_title", Res.string.config_manual_edit_title)
  map.put("config_manual_fix", Res.string.config_manual_fix)
  map.put("config_manual_saved", Res.string.config_manual_saved)
  map.put("config_manual_title", Res.string.config_manual_title)
  map.put("config_manual_updated", Res.string.config_manual_updated)
  // From here on come the config_mask_ keys, eight of which share annotation values with config_f_
  // keys. As map keys they stay distinct, so both members of each pair are registered.
  map.put("config_mask_hidden", Res.string.config_mask_hidden)
  map.put("config_mask_node", Res.string.config_mask_node)
  map.put("config_mask_not_sub", Res.string.config_mask_not_sub)
  map.put("config_mask_obfs", Res.string.config_mask_obfs)
  map.put("config_mask_password", Res.string.config_mask_password)
  map.put("config_mask_private_key", Res.string.config_mask_private_key)
  map.put("config_mask_psk", Res.string.config_mask_psk)
  map.put("config_mask_public_key", Res.string.config_mask_public_key)
  map.put("config_mask_short_id", Res.string.config_mask_short_id)
  map.put("config_mask_sub", Res.string.config_mask_sub)
  map.put("config_mask_subscription", Res.string.config_mask_subscription)
  map.put("config_mask_username", Res.string.config_mask_username)
  map.put("config_mask_uuid", Res.string.config_mask_uuid)
  map.put("config_menu_check", Res.string.config_menu_check)
  map.put("config_menu_check_chain_sub", Res.string.config_menu_check_chain_sub)
  map.put("config_menu_check_sub", Res.string.config_menu_check_sub)
  map.put("config_menu_connect", Res.string.config_menu_connect)
  map.put("config_menu_delete", Res.string.config_menu_delete)
  map.put("config_menu_delete_sub", Res.string.config_menu_delete_sub)
  // This is the last registration. config_menu_edit's range at 15009 is the highest offset in the
  // list, so once this call returns, every range described here has a StringResource in the map.
  map.put("config_menu_edit", Res.string.config_menu_edit)
}
