package com.calvovex.client

import com.calvovex.client.core.api.ClientApi
import com.calvovex.client.core.api.SharedAppConfig
import com.calvovex.client.core.api.contract.AppConfig

/**
 * Decorates a [ClientApi] so its [appConfig] comes from the [SharedAppConfig]
 * repository; every other call goes straight to [inner].
 */
internal class SharedConfigApi(private val inner: ClientApi, private val configs: SharedAppConfig) :
    ClientApi by inner {
    /**
     * Only this call is overridden, so config reads hit the shared repository while everything
     * else still reaches inner.
     */
    override suspend fun appConfig(): AppConfig = configs.get()
}
