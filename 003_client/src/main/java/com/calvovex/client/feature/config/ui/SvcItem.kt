package com.calvovex.client.feature.config.ui

import com.calvovex.client.feature.config.data.Latency

/** 服务项（标题、副标题与可选延迟）。 */
data class SvcItem(val id: String, val title: String, val subtitle: String, val latency: Latency?)
