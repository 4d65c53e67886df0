package com.calvovex.client.feature.config.data

import com.calvovex.client.core.util.Time

/** Seed демо-конфига с текущим временем и id демо-услуги прокси (42816) для демо-цепочки. */
suspend fun seedConfig(demoConfig: ConfigDemo): ConfigSeed = demoConfig.seed(
        Time.nowMs(),
        "42816",
    )
