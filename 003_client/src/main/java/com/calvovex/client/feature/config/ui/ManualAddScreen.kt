/*
 * Renders the manual proxy-config form from a ManualFormState and reports every change back
 * through callbacks, so it keeps no state of its own. Each recomposition asks ManualForm.layout
 * for the fields that fit the current protocol, security and transport. The fields are split into
 * a main area, a security chip row, always-visible TLS/Reality parameters and a collapsible
 * advanced block. A new value appears only after the caller feeds an updated state back in. Each
 * field is rendered by field, which picks a picker, switch or text input from the set constants.
 * fields lays out lists row by row, and fieldLabel, fieldHint, pickerValue and transportLabel
 * supply the displayed text.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.components.BottomActionBar
import com.calvovex.client.core.ui.components.BtnStyle
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.NmChip
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.components.NmSwitch
import com.calvovex.client.core.ui.components.NmTextField
import com.calvovex.client.core.ui.components.VSpace
import com.calvovex.client.core.ui.components.handCursor
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmColors
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.importer.form.FormField
import com.calvovex.client.importer.form.ManualForm
import com.calvovex.client.importer.form.Security
import com.calvovex.client.importer.model.Protocol
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_f_alpn
import com.calvovex.client.resources.config_f_alter_id
import com.calvovex.client.resources.config_f_auth
import com.calvovex.client.resources.config_f_cipher
import com.calvovex.client.resources.config_f_congestion
import com.calvovex.client.resources.config_f_fingerprint
import com.calvovex.client.resources.config_f_flow
import com.calvovex.client.resources.config_f_host
import com.calvovex.client.resources.config_f_insecure
import com.calvovex.client.resources.config_f_local_address
import com.calvovex.client.resources.config_f_method
import com.calvovex.client.resources.config_f_mtu
import com.calvovex.client.resources.config_f_name
import com.calvovex.client.resources.config_f_obfs
import com.calvovex.client.resources.config_f_password
import com.calvovex.client.resources.config_f_path
import com.calvovex.client.resources.config_f_peer_public_key
import com.calvovex.client.resources.config_f_plugin
import com.calvovex.client.resources.config_f_plugin_opts
import com.calvovex.client.resources.config_f_port
import com.calvovex.client.resources.config_f_ports
import com.calvovex.client.resources.config_f_private_key
import com.calvovex.client.resources.config_f_protocol
import com.calvovex.client.resources.config_f_psk
import com.calvovex.client.resources.config_f_public_key
import com.calvovex.client.resources.config_f_reserved
import com.calvovex.client.resources.config_f_security
import com.calvovex.client.resources.config_f_server
import com.calvovex.client.resources.config_f_service_name
import com.calvovex.client.resources.config_f_short_id
import com.calvovex.client.resources.config_f_sni
import com.calvovex.client.resources.config_f_tls
import com.calvovex.client.resources.config_f_transport
import com.calvovex.client.resources.config_f_username
import com.calvovex.client.resources.config_f_uuid
import com.calvovex.client.resources.config_h_alpn
import com.calvovex.client.resources.config_h_local_address
import com.calvovex.client.resources.config_h_ports
import com.calvovex.client.resources.config_h_reserved
import com.calvovex.client.resources.config_h_server
import com.calvovex.client.resources.config_manual_edit_title
import com.calvovex.client.resources.config_manual_title
import com.calvovex.client.resources.config_more_options
import com.calvovex.client.resources.config_opt_default
import com.calvovex.client.resources.config_opt_none
import com.calvovex.client.resources.config_save
import com.calvovex.client.resources.config_sec_none
import com.calvovex.client.resources.config_sec_reality
import com.calvovex.client.resources.config_sec_tls
import com.calvovex.client.resources.config_test_first
import com.calvovex.client.resources.config_tr_tcp
import org.jetbrains.compose.resources.stringResource

/** 选择型字段：点击交给 onPick，不走自由输入。 */
val PICKER_FIELDS = setOf(
    FormField.METHOD, FormField.FINGERPRINT, FormField.FLOW,
    FormField.TRANSPORT, FormField.CONGESTION, FormField.PLUGIN,
)

/** 开关型字段：渲染成 Switch。 */
private val SWITCH_FIELDS = setOf(FormField.INSECURE, FormField.TLS)

/** TLS / Reality 参数字段：主区含安全层时单独挑出渲染。 */
private val TLS_FIELDS = setOf(FormField.SNI, FormField.PUBLIC_KEY, FormField.SHORT_ID, FormField.FINGERPRINT)

/** 数字键盘字段。 */
private val NUMBER_FIELDS = setOf(FormField.PORT, FormField.ALTER_ID, FormField.MTU)

/**
 * Fields in this set pass password = true to NmTextField, and MONO_FIELDS below set mono = true;
 * both are checked only in the free-text branch of field.
 */
private val SECRET_FIELDS = setOf(FormField.PASSWORD, FormField.OBFS_PASSWORD, FormField.PRIVATE_KEY, FormField.PRE_SHARED_KEY)
private val MONO_FIELDS = setOf(FormField.UUID, FormField.PUBLIC_KEY, FormField.SHORT_ID, FormField.PEER_PUBLIC_KEY)

/**
 * The when has no else branch, so every FormField value needs a case; a new field must be mapped
 * here before this compiles.
 */
@Composable
fun fieldLabel(f: FormField, protocol: Protocol): String = stringResource(
    when (f) {
        FormField.NAME -> Res.string.config_f_name
        FormField.SERVER -> Res.string.config_f_server
        FormField.PORT -> Res.string.config_f_port
        FormField.UUID -> Res.string.config_f_uuid
        // The same PASSWORD field takes the auth label under HYSTERIA and the password label under
        // every other protocol.
        FormField.PASSWORD -> if (protocol == Protocol.HYSTERIA) Res.string.config_f_auth else Res.string.config_f_password
        FormField.USERNAME -> Res.string.config_f_username
        // Under VMESS the METHOD field takes the cipher label; every other protocol uses the
        // method label.
        FormField.METHOD -> if (protocol == Protocol.VMESS) Res.string.config_f_cipher else Res.string.config_f_method
        FormField.SECURITY -> Res.string.config_f_security
        FormField.SNI -> Res.string.config_f_sni
        FormField.PUBLIC_KEY -> Res.string.config_f_public_key
        FormField.SHORT_ID -> Res.string.config_f_short_id
        FormField.FINGERPRINT -> Res.string.config_f_fingerprint
        FormField.FLOW -> Res.string.config_f_flow
        FormField.TRANSPORT -> Res.string.config_f_transport
        FormField.PATH -> Res.string.config_f_path
        FormField.HOST -> Res.string.config_f_host
        FormField.SERVICE_NAME -> Res.string.config_f_service_name
        FormField.ALTER_ID -> Res.string.config_f_alter_id
        FormField.PORTS -> Res.string.config_f_ports
        FormField.OBFS_PASSWORD -> Res.string.config_f_obfs
        FormField.CONGESTION -> Res.string.config_f_congestion
        FormField.ALPN -> Res.string.config_f_alpn
        FormField.INSECURE -> Res.string.config_f_insecure
        FormField.PRIVATE_KEY -> Res.string.config_f_private_key
        FormField.PEER_PUBLIC_KEY -> Res.string.config_f_peer_public_key
        FormField.PRE_SHARED_KEY -> Res.string.config_f_psk
        FormField.LOCAL_ADDRESS -> Res.string.config_f_local_address
        FormField.RESERVED -> Res.string.config_f_reserved
        FormField.MTU -> Res.string.config_f_mtu
        FormField.PLUGIN -> Res.string.config_f_plugin
        FormField.PLUGIN_OPTS -> Res.string.config_f_plugin_opts
        FormField.TLS -> Res.string.config_f_tls
    },
)

/**
 * Returns the placeholder text for field's free-text input, or null for no placeholder; only these
 * six fields have one.
 */
@Composable
fun fieldHint(f: FormField): String? = when (f) {
    FormField.SERVER -> stringResource(Res.string.config_h_server)
    // PATH uses the literal "/" rather than a string resource, so it is not localized.
    FormField.PATH -> "/"
    FormField.PORTS -> stringResource(Res.string.config_h_ports)
    FormField.ALPN -> stringResource(Res.string.config_h_alpn)
    FormField.LOCAL_ADDRESS -> stringResource(Res.string.config_h_local_address)
    FormField.RESERVED -> stringResource(Res.string.config_h_reserved)
    else -> null
}

/** 选择型字段的显示值；空值时显示「无」/ TCP / 默认。 */
@Composable
fun pickerValue(f: FormField, v: String?): String = when {
    // For a non-empty value, FLOW shows the value only if it is exactly "xtls-rprx-vision". Any
    // other flow, such as "abc", shows the "none" label. TRANSPORT goes through transportLabel,
    // and every other field shows the raw value.
    !v.isNullOrEmpty() -> when (f) {
        FormField.FLOW -> if (v == "xtls-rprx-vision") v else stringResource(Res.string.config_opt_none)
        FormField.TRANSPORT -> transportLabel(v)
        else -> v
    }
    // For an empty or null value, FLOW and PLUGIN show "none" and TRANSPORT shows the TCP label.
    // Any other picker, such as an empty METHOD, shows the "default" label.
    f == FormField.FLOW || f == FormField.PLUGIN -> stringResource(Res.string.config_opt_none)
    f == FormField.TRANSPORT -> transportLabel("tcp")
    else -> stringResource(Res.string.config_opt_default)
}

/**
 * Maps a transport key to its display name; only "tcp" is localized. Unknown keys are returned
 * unchanged, so "quic" displays as "quic".
 */
@Composable
fun transportLabel(v: String): String = when (v) {
    "ws" -> "WebSocket"
    "httpupgrade" -> "HTTPUpgrade"
    "http" -> "HTTP/2"
    "grpc" -> "gRPC"
    "tcp" -> stringResource(Res.string.config_tr_tcp)
    else -> v
}

/**
 * 手动添加（表单式录入）。按 协议 × 安全层 × 传输 从 [ManualForm.layout] 渲染字段。
 * 龙头：协议；其下：名称 / 服务器+端口 / 凭据 / 安全 / 高级折叠。
 * 测速走底部 [BtnStyle.Ghost] 按钮。
 */
@Composable
fun ManualAddScreen(
    state: ManualFormState,
    onClose: () -> Unit,
    onPickProtocol: () -> Unit,
    onValue: (FormField, String) -> Unit,
    onPick: (FormField) -> Unit,
    onToggleAdvanced: () -> Unit,
    onTest: () -> Unit,
    onSave: () -> Unit,
) {
    val c = Nm.colors
    // The layout is recomputed on every recomposition. Choosing a security chip or a new transport
    // therefore changes which fields appear on the next frame.
    val layout = ManualForm.layout(state.protocol, state.security, state.transport)

    NmPage(
        title = stringResource(if (state.editing) Res.string.config_manual_edit_title else Res.string.config_manual_title),
        onBack = onClose, backIcon = NmIcon.X,
        bottomBar = {
            BottomActionBar {
                // Both buttons take weight(1f), so they split the bar evenly; the spinner follows
                // state.testing.
                NmButton(
                    stringResource(Res.string.config_test_first), onTest, Modifier.weight(1f),
                    style = BtnStyle.Ghost, icon = NmIcon.Gauge, loading = state.testing,
                )
                // Save shows its spinner while state.saving is true; the save itself happens in
                // the caller's onSave.
                NmButton(stringResource(Res.string.config_save), onSave, Modifier.weight(1f), loading = state.saving)
            }
        },
    ) {
        // —— 龙头：协议（它决定其它所有字段）——
        Column(verticalArrangement = Arrangement.spacedBy(18.dp)) {
            // The protocol field is read-only: onValueChange ignores input, and a tap goes to
            // onPickProtocol instead.
            NmTextField(
                value = state.protocol.displayName, onValueChange = {}, label = stringResource(Res.string.config_f_protocol),
                trailing = { NmIconView(NmIcon.Down, size = 18.dp, tint = c.muted) },
                onClick = onPickProtocol,
            )
            // NAME, SERVER and PORT are rendered whether or not the layout lists them, and they
            // are filtered out of rest so they don't appear twice.
            field(state, onPick, onValue, c, FormField.NAME)
        }

        VSpace(22.dp)
        // —— 服务器 ——
        val rest = layout.main.filter { it != FormField.NAME && it != FormField.SERVER && it != FormField.PORT && it != FormField.SECURITY }
        // 主区含安全层时，TLS 参数单独挑出，放到安全层之后渲染。
        val tlsPart = if (FormField.SECURITY in layout.main) rest.filter { it in TLS_FIELDS } else emptyList()
        // filter keeps layout order. For main [NAME, SERVER, PORT, UUID, SECURITY, SNI,
        // FINGERPRINT], rest is [UUID, SNI, FINGERPRINT], tlsPart is [SNI, FINGERPRINT] and
        // account is [UUID]. Without SECURITY, tlsPart is empty and every remaining field lands in
        // account.
        val account = rest - tlsPart.toSet()

        // 服务器 + 端口 同行（端口居右），其后是其余主区字段
        Column(verticalArrangement = Arrangement.spacedBy(18.dp)) {
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The server field takes all the width left over after the port.
                field(state, onPick, onValue, c, FormField.SERVER, Modifier.weight(1f))
                // The port has a fixed 104dp width, the same width used for the paired Fingerprint
                // in fields.
                field(state, onPick, onValue, c, FormField.PORT, Modifier.width(104.dp))
            }
            fields(state, onPick, onValue, c, account)
        }

        // —— 安全层 ——
        if (FormField.SECURITY in layout.main) {
            // The spacer sits inside the if, so protocols without a security layer get no extra
            // gap.
            VSpace(22.dp)
            Text(
                stringResource(Res.string.config_f_security),
                style = NmType.noteBold, color = c.ink, modifier = Modifier.padding(start = 2.dp, end = 2.dp, bottom = 8.dp),
            )
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each chip is selected when state.security equals its Security. A tap writes that
                // Security's value string into SECURITY through onValue, which in turn changes the
                // layout.
                listOf(Security.NONE to Res.string.config_sec_none, Security.TLS to Res.string.config_sec_tls, Security.REALITY to Res.string.config_sec_reality)
                    .forEach { (s, label) ->
                        NmChip(
                            text = stringResource(label),
                            selected = state.security == s,
                            onClick = { onValue(FormField.SECURITY, s.value) },
                        )
                    }
            }
        }

        // The gap is added only when TLS fields or an advanced header follow; otherwise the page
        // ends without trailing space.
        if (tlsPart.isNotEmpty() || layout.advanced.isNotEmpty()) VSpace(22.dp)

        // —— TLS / Reality 参数：紧跟安全层，常显不藏 ——
        Column(verticalArrangement = Arrangement.spacedBy(18.dp)) { fields(state, onPick, onValue, c, tlsPart) }

        // —— 高级折叠 ——
        if (layout.advanced.isNotEmpty()) {
            // 折叠头预览：跳过传输参数（path/host/serviceName），取前两个字段名。
            val names = layout.advanced
                .filter { it != FormField.PATH && it != FormField.HOST && it != FormField.SERVICE_NAME }
                .take(2).map { fieldLabel(it, state.protocol) }
            // The 10dp top padding sits outside clickable, so that gap is not tappable. The 4dp
            // vertical padding inside clickable enlarges the tap target.
            Row(
                modifier = Modifier
                    .padding(top = if (tlsPart.isNotEmpty()) 10.dp else 0.dp)
                    .handCursor()
                    .clickable(onClick = onToggleAdvanced)
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The arrow points up while expanded and down while collapsed, following
                // state.showAdvanced.
                NmIconView(if (state.showAdvanced) NmIcon.Up else NmIcon.Down, size = 15.dp, tint = c.navy)
                // The preview lists up to two labels joined with "、". If the advanced fields are
                // only PATH, HOST or SERVICE_NAME, the list is empty and the resource gets an
                // empty string.
                Text(stringResource(Res.string.config_more_options, names.joinToString("、")), style = NmType.noteSemi, color = c.navy)
            }
            // The advanced fields render only while state.showAdvanced is true; the flag itself is
            // flipped by the caller through onToggleAdvanced.
            if (state.showAdvanced) {
                VSpace(14.dp)
                Column(verticalArrangement = Arrangement.spacedBy(18.dp)) { fields(state, onPick, onValue, c, layout.advanced) }
            }
        }
    }
}

/** 渲染单个字段：选项字段点击回调 onPick；开关字段 Switch；其余 NmTextField。 */
@Composable
private fun field(
    state: ManualFormState,
    onPick: (FormField) -> Unit,
    onValue: (FormField, String) -> Unit,
    c: NmColors,
    f: FormField,
    modifier: Modifier = Modifier,
    chevron: Boolean = true,
) {
    // A field missing from state.values is treated as an empty string, so pickers show their
    // empty-value text and switches show off.
    val v = state.values[f].orEmpty()
    // The branches are tried in order: picker, then switch, then free text. A field in neither set
    // gets a text input with a number keyboard for NUMBER_FIELDS and ASCII otherwise, and any
    // entry in state.errors shows as its error.
    when (f) {
        in PICKER_FIELDS -> NmTextField(
            value = pickerValue(f, v), onValueChange = {}, label = fieldLabel(f, state.protocol), modifier = modifier,
            error = state.errors[f],
            trailing = if (chevron) {{ NmIconView(NmIcon.Down, size = 18.dp, tint = c.muted) }} else null,
            onClick = { onPick(f) },
        )
        in SWITCH_FIELDS -> {
            // 开关字段：Switch（不是按钮）。
            // 单行铺满一行（即使塞在并排 Row 时也占满列宽）
            // 整行可点：文字 + Switch 都切同一开关，不止拨钮本身
            val toggle = { onValue(f, if (v == "1") "0" else "1") }
            // Only "1" counts as on. A missing or empty value toggles to "1", and "1" toggles to
            // "0". fillMaxWidth follows the passed modifier, so a weighted modifier still fills
            // its column.
            Row(
                modifier = modifier.fillMaxWidth().clickable(onClick = toggle).padding(horizontal = 2.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // weight(1f) lets the label take the free space, which pushes the switch to the
                // row's end.
                Text(fieldLabel(f, state.protocol), style = NmType.body, color = c.text, modifier = Modifier.weight(1f))
                // The switch writes the explicit value for its new checked state, while the row's
                // toggle flips the current value; both reach the same onValue.
                NmSwitch(checked = v == "1", onCheckedChange = { onValue(f, if (it) "1" else "0") })
            }
        }
        else -> NmTextField(
            value = v, onValueChange = { onValue(f, it) }, label = fieldLabel(f, state.protocol), modifier = modifier,
            placeholder = fieldHint(f),
            password = f in SECRET_FIELDS, mono = f in MONO_FIELDS, error = state.errors[f],
            keyboardOptions = KeyboardOptions(keyboardType = if (f in NUMBER_FIELDS) KeyboardType.Number else KeyboardType.Ascii),
        )
    }
}

/** 按行渲染字段：ShortID+Fingerprint 并排（省空间，并排的 Fingerprint 不带 Down），其余各占一行。 */
@Composable
private fun fields(
    state: ManualFormState, onPick: (FormField) -> Unit, onValue: (FormField, String) -> Unit, c: NmColors,
    list: List<FormField>,
) {
    // An index loop is used instead of forEach because a SHORT_ID+FINGERPRINT pair consumes two
    // entries in one step.
    var i = 0
    while (i < list.size) {
        val f = list[i]
        val next = list.getOrNull(i + 1)
        // Pairing happens only when SHORT_ID is directly followed by FINGERPRINT. For [SNI,
        // PUBLIC_KEY, SHORT_ID, FINGERPRINT] this gives two single rows and then one paired row,
        // and a reversed order gives two single rows.
        if (f == FormField.SHORT_ID && next == FormField.FINGERPRINT) {
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                field(state, onPick, onValue, c, f, Modifier.weight(1f))
                // chevron = false removes the Down arrow from the narrow Fingerprint picker;
                // tapping it still calls onPick.
                field(state, onPick, onValue, c, next, Modifier.width(104.dp), false)
            }
            // Skips past both fields of the pair so FINGERPRINT is not rendered again on its own
            // row.
            i += 2
        } else {
            field(state, onPick, onValue, c, f)
            i += 1
        }
    }
}
