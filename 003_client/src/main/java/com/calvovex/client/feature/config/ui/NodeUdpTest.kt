package com.calvovex.client.feature.config.ui

import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.config.data.HopRef

/** 单节点 UDP 测试的后台调用。 */
internal suspend fun ConfigRepository.testNodeUdp(ref: HopRef.Node): Boolean? = testUdp(ref.nodeId)
