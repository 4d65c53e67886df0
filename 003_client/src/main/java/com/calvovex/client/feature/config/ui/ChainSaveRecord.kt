package com.calvovex.client.feature.config.ui

import com.calvovex.client.feature.config.data.ChainRecord
import com.calvovex.client.feature.config.data.ConfigRepository

/** 保存链的后台调用，返回链的 id。 */
internal suspend fun ConfigRepository.saveChainRecord(record: ChainRecord): String = saveChain(record)
