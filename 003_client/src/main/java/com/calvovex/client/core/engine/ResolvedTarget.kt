package com.calvovex.client.core.engine

import com.calvovex.client.feature.config.data.SubRules

/**
 * Ciò che la risoluzione produce: il ramo scelto (= ConnectTarget), il titolo nella UI,
 * l'etichetta della sorgente e il progresso degli hop.
 */
data class ResolvedTarget(
    val target: ConnectTarget,
    val title: String,
    val sourceLabel: String?,
    val subtitle: String?,
    val hops: List<Hop>,
    /** Сколько правил пришло с подписки. */
    val subscriptionRules: Int? = null,
    /** Правила подписки. */
    val subRules: SubRules? = null,
)
