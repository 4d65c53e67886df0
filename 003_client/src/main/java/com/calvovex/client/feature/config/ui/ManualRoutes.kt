/*
 * Drives a hand-made proxy node form, for creating a new node or editing a stored one. The screen
 * composable holds the protocol, the field values and the flags, seeds them from the stored proxy
 * or from protocol defaults, and revalidates whenever protocol or values change. Drawing is left
 * to ManualAddScreen, which reports edits through callbacks. Test and save both build a node
 * first, and a failed build flips the form into showing every error. The protocol sheet and the
 * value sheet both reuse OptionList, which marks one row by index.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.ui.components.NmRadio
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.util.Texts
import com.calvovex.client.feature.config.ConfigHolder
import com.calvovex.client.importer.form.FormField
import com.calvovex.client.importer.form.ManualForm
import com.calvovex.client.importer.link.Normalize
import com.calvovex.client.importer.model.Protocol
import com.calvovex.client.importer.model.ProxyNode
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.check_busy_connected
import com.calvovex.client.resources.config_manual_fix
import com.calvovex.client.resources.config_pick_protocol
import com.calvovex.client.resources.config_pick_value
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource

/** 手动表单：各协议的字段默认值。 */
internal fun manualDefaults(p: Protocol): Map<FormField, String> = when (p) {
    Protocol.VLESS -> mapOf(FormField.SECURITY to "reality", FormField.FINGERPRINT to "chrome")
    Protocol.VMESS -> mapOf(
        FormField.SECURITY to "none", FormField.METHOD to "auto", FormField.ALTER_ID to "0")
    Protocol.SHADOWSOCKS -> mapOf(FormField.METHOD to "aes-256-gcm")
    Protocol.HTTP -> mapOf(FormField.TLS to "0")
    else -> emptyMap()
}

/** 手动选择器选项（method 随协议）。 */
internal fun pickerOptions(f: FormField, p: Protocol): List<String> = when (f) {
    // VMESS has its own cipher list; every other protocol, Shadowsocks included, gets
    // Normalize.ssMethods.
    FormField.METHOD -> if (p == Protocol.VMESS) listOf(
        "auto", "aes-128-gcm", "chacha20-poly1305", "none", "zero") else Normalize.ssMethods.toList()
    // The leading empty string lets the user clear the field, and the value sheet falls back to it
    // when the stored value is not in the list.
    FormField.FINGERPRINT -> listOf("") + ManualForm.fingerprints
    FormField.FLOW -> listOf("", "xtls-rprx-vision")
    FormField.TRANSPORT -> ManualForm.transports
    FormField.CONGESTION -> listOf("") + ManualForm.congestionControls
    FormField.PLUGIN -> listOf("", "obfs-local", "v2ray-plugin")
    else -> emptyList()
}

/** 节点手动添加/编辑表单页，界面由 ManualAddScreen 绘制。 */
@Composable
fun ManualRouteScreen(nodeId: String?) {  // null = 新建
    val graph = LocalAppGraph.current
    val nav = LocalAppNav.current
    val res = Texts
    val repo = ConfigHolder.repo
    val scope = rememberCoroutineScope()
    // Keyed on nodeId so the repo lookups don't rerun on each recomposition; both values are null
    // when creating a new node.
    val editing = remember(nodeId) { nodeId?.let { repo.node(it) } }
    val original = remember(editing) { editing?.let { repo.proxy(it) } }
    val initial = remember(original) {
        // editing is non-null whenever original is, because original comes from it, so the !!
        // cannot fail here; the form takes the stored node's name rather than the proxy's.
        if (original != null) original.protocol to ManualForm.fromNode(original.copy(name = editing!!.name))
        else Protocol.VLESS to manualDefaults(Protocol.VLESS)
    }
    // Seeded from initial only on first composition; after that, user edits live only in this
    // state.
    var protocol by remember { mutableStateOf(initial.first) }
    var values by remember { mutableStateOf(initial.second) }
    var showAdvanced by remember { mutableStateOf(false) }
    var attempted by remember { mutableStateOf(false) }
    // Kept as a MutableState object, not just delegated, so testManualRoute can clear it from its
    // coroutine.
    val testingState = remember { mutableStateOf(false) }
    var testing by testingState
    var saving by remember { mutableStateOf(false) }
    var sheet by remember { mutableStateOf<ManualSheet?>(null) }

    // For example, an empty port error stays hidden until a failed build sets attempted to true.
    val allErrors = remember(protocol, values) { ManualForm.validate(protocol, values) }
    // 未提交过时只显示已填写字段的错误
    val shown = allErrors
        .filter { attempted || !values[it.field].isNullOrBlank() }
        .associate { it.field to it.message }
    fun built(): ProxyNode? =
        ManualForm.build(protocol, values).also {
            // The count covers all errors, including ones the filter above still hides.
            if (it == null) { attempted = true; nav.snack(res.getString(Res.string.config_manual_fix, allErrors.size)) }
        }

    ManualAddScreen(
        state = ManualFormState(editing = editing != null, protocol = protocol, values = values,
            errors = shown, showAdvanced = showAdvanced, testing = testing, saving = saving),
        onClose = { nav.back() },
        onPickProtocol = { sheet = ManualSheet.Protocols },
        onValue = { f, v -> values = values + (f to v) },
        onPick = { f -> sheet = ManualSheet.Pick(f) },
        onToggleAdvanced = { showAdvanced = !showAdvanced },
        onTest = {
            if (!testing) built()?.let { node ->
                if (graph.engine.testBlocked(null)) nav.snack(res.getString(Res.string.check_busy_connected))
                else { testing = true; scope.launch { testManualRoute(repo, nav, res, graph, node, testingState) } }
            }
        },
        onSave = {
            if (!saving) built()?.let { node ->
                saving = true
                // saving is never cleared in this composable, so further taps cannot launch a
                // second save.
                scope.launch { saveManualRoute(editing, repo, nav, res, node) }
            }
        },
    )

    when (val s = sheet) {
        null -> {}
        ManualSheet.Protocols -> {
            // A node edited with a protocol outside the offered list gets that protocol appended
            // so it can still show as selected.
            val list = if (protocol in ManualForm.protocols) ManualForm.protocols else ManualForm.protocols + protocol
            BoardSheet({ sheet = null }, stringResource(Res.string.config_pick_protocol)) {
                OptionList(list.map { it.displayName }, list.indexOf(protocol)) { i ->
                    val p = list[i]
                    sheet = null
                    if (p != protocol) {  // 保留名称/服务器/端口，套用该协议默认值
                        // The kept entries override the new defaults on any clash. For example,
                        // going from VMESS to SHADOWSOCKS gives METHOD=aes-256-gcm plus
                        // name/server/port, and ALTER_ID is dropped.
                        val keep = values.filterKeys { it == FormField.NAME || it == FormField.SERVER || it == FormField.PORT }
                        // attempted is reset so the fresh form does not show errors for fields
                        // left untouched.
                        protocol = p; values = manualDefaults(p) + keep; attempted = false
                    }
                }
            }
        }
        is ManualSheet.Pick -> {
            val opts = pickerOptions(s.field, protocol)
            val cur = values[s.field] ?: ""
            BoardSheet({ sheet = null },
                stringResource(Res.string.config_pick_value, fieldLabel(s.field, protocol))) {
                // The selection is the current value's index, else the empty option's; if neither
                // is in the list, indexOf gives -1 and no radio is marked.
                OptionList(opts.map { pickerValue(s.field, it) }, opts.indexOf(cur).let { if (it >= 0) it else opts.indexOf("") }) { i ->
                    values = values + (s.field to opts[i]); sheet = null
                }
            }
        }
    }
}

@Composable
fun OptionList(labels: List<String>, selected: Int, onPick: (Int) -> Unit) {
    // Height is capped at 460dp and the rest scrolls, so long lists such as cipher methods stay
    // inside the sheet.
    val c = Nm.colors
    Column(
        Modifier.heightIn(max = 460.dp).verticalScroll(rememberScrollState()).padding(bottom = 8.dp),
    ) {
        // Rows report their index, not their label, so labels must be in the same order as the
        // caller's option list.
        labels.forEachIndexed { i, s ->
            Row(
                Modifier.fillMaxWidth().clickable { onPick(i) }.padding(horizontal = 20.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Only the row whose index equals selected is marked, so at most one radio is on,
                // and none when selected is -1.
                NmRadio(i == selected)
                Text(s, color = c.ink, style = NmType.row, modifier = Modifier.weight(1f))
            }
        }
    }
}
