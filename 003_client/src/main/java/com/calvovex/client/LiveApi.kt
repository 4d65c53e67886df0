/*
 * Forwards every ClientApi call to an HttpClientApi, except appConfig, which also stores the
 * fetched API base URLs in AppSettings before returning the config.
 */
package com.calvovex.client

import com.calvovex.client.core.api.ClientApi
import com.calvovex.client.core.api.contract.AppConfig
import com.calvovex.client.core.api.http.HttpClientApi
import com.calvovex.client.core.session.AppSettings

/**
 * [inner] へ完全委譲する ClientApi。オーバライドは [appConfig] のみで、取得したAPIベースURL配列を [settings] に保存する。
 */
internal class LiveApi(
    private val inner: HttpClientApi,
    private val settings: AppSettings,
) : ClientApi by inner {

    override suspend fun appConfig(): AppConfig {
        // 取得した設定のAPIベースURL配列を保存してから返す。
        val cfg = inner.appConfig()
        // If this save throws, the caller receives no config.
        settings.saveApiBaseUrls(cfg.apiBaseUrls)
        return cfg
    }

}
