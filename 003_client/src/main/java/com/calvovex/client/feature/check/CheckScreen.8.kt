package com.calvovex.client.feature.check

import com.calvovex.client.core.engine.CheckResult
import com.calvovex.client.core.model.LineNames
import com.calvovex.client.core.model.ServiceProfile
import com.calvovex.client.core.util.Texts
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.check_mx_entry_v6
import com.calvovex.client.resources.check_testing
import com.calvovex.client.resources.check_waiting
import com.calvovex.client.resources.entry_n
import kotlin.jvm.internal.Ref

// 与 CheckScreen.kt 里 buildCheckUi / lineList 同职的另一套助手（行名取入口标签），不进构建。
/** Placeholder state of a group while the check runs; null once a result exists or the group already has one shown. */
private fun groupState(result: CheckResult?, phase: Int, shown: CheckResult?, group: Int): CkState? = when {
    result != null -> null
    // A group before the current phase keeps its already shown result instead of a placeholder.
    // Example: at phase 2, group 1 with a shown result gets null, group 2 gets Running and group 3
    // gets Waiting.
    group < phase && shown != null -> null
    // Without a shown result, earlier groups also stay Running.
    group <= phase -> CkState.Running
    else -> CkState.Waiting
}

/** Rows not yet checked, noted as testing or waiting depending on their state. */
private fun pending(res: Texts, names: List<String>, st: CkState) = names.map {
    CkRowUi(it, res.getString(if (st == CkState.Running) Res.string.check_testing else Res.string.check_waiting), st)
}

/**
 * Row label: the entry's own label, or a numbered "entry N" fallback; IPv6 addresses
 * get the IPv6 variant of the label.
 */
private fun rowName(profile: ServiceProfile?, res: Texts, ip: String, i: Int): String {
    val e = profile?.entryOf(ip)
    // An empty label counts as missing and falls back to the numbered name.
    val name = e?.label?.takeIf { it.isNotEmpty() }
        ?: res.getString(Res.string.entry_n, LineNames.entry(e?.id, i + 1))
    // Only textual IPv6 addresses contain ':', so IPv4 entries keep the plain label.
    return if (':' in ip) res.getString(Res.string.check_mx_entry_v6, name) else name
}

/** Appends the current run of line numbers as a range, a pair or a single number. */
private fun lineListFlush(parts: MutableList<String>, prev: Ref.IntRef, start: Ref.IntRef) {
    parts += when {
        // Example: start 3, prev 5 gives "3–5", start 3, prev 4 gives "3、4", and start equal to
        // prev gives "3".
        prev.element > start.element + 1 -> "${start.element}–${prev.element}"
        prev.element == start.element + 1 -> "${start.element}、${prev.element}"
        else -> start.element.toString()
    }
}
