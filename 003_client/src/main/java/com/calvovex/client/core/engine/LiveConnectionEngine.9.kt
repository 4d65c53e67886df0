/*
 * Implements ConnectionEngine by building, at construction, a ClientApi for the base URL and a
 * ConnectEngine that shares one application context with its device-info and log helpers.
 */
package com.calvovex.client.core.engine

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.calvovex.client.core.api.ClientApi
import com.calvovex.client.core.util.Time
import com.calvovex.client.engine.ConnectEngine
import com.calvovex.client.engine.ConnectReport
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

@StabilityInferred(parameters = 0)
class LiveConnectionEngine(
    appContext: Context,
    baseUrl: String,
    private val scope: CoroutineScope,
) : ConnectionEngine {

    /**
     * Created eagerly, so each engine instance has its own client bound to baseUrl.
     */
    private val api = ClientApi(baseUrl)
    /**
     * DeviceInfo and AppLog both receive the same appContext that ConnectEngine is given.
     */
    private val core = ConnectEngine(
        context = appContext,
        device = DeviceInfo(appContext),
        log = AppLog(appContext),
    )
}
