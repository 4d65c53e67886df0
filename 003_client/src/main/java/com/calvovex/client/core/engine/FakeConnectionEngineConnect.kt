/*
 * Routes a connect request: service targets go to connectService, every other target type goes to
 * connectResolved.
 */
package com.calvovex.client.core.engine

internal suspend fun FakeConnectionEngine.connectTarget(request: ConnectRequest) {
    when (val t = request.target) {
        is ConnectTarget.Service -> connectService(t, request)
        else -> connectResolved(request)
    }
}
