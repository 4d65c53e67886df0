package com.calvovex.client.importer.link

import com.calvovex.client.importer.model.IssueCode
import com.calvovex.client.importer.model.ProxyNode

/**
 * Результат разбора одной строки/ссылки. [Ok] несёт готовый [ProxyNode]; [Fail] — код
 * причины и текст причины. Fail может нести необязательные ссылки для действий:
 * [subscriptionUrl] и [checkUrl].
 */
sealed interface LinkResult {
    data class Ok(val node: ProxyNode) : LinkResult
    /**
     * Both URLs default to null, so a Fail built from only a code and a reason offers no follow-up
     * actions.
     */
    data class Fail(
        val code: IssueCode,
        val reason: String,
        val subscriptionUrl: String? = null,
        val checkUrl: String? = null,
    ) : LinkResult
}
