package com.calvovex.client.feature.detail

import com.calvovex.client.core.api.contract.ServiceStatus
import com.calvovex.client.core.ui.theme.NmColors

// Another design's statusTone (StatusTone, DSymbol*, the states Connected/Applying): none of them exist.

// 상태 색 매핑
private fun statusTone(status: ServiceStatus, c: NmColors): StatusTone = when (status) {
    // The when is an expression with no else branch, so every ServiceStatus needs an arm here and
    // a new status will not compile until one is added.
    ServiceStatus.Connected -> StatusTone(c.ok, c.okBg, DSymbolCheck, scheme(c))
    ServiceStatus.Expired -> StatusTone(c.err, c.errBg, DSymbolPad, scheme(c))
    ServiceStatus.Applying -> StatusTone(c.inkSoft, c.switchOff, DSymbolClock, scheme(c))
}
