/*
 * Returns the same hard-coded Wi-Fi network summary on every call, without probing the real
 * network.
 */
package com.calvovex.client.core.engine

/** Fake 本机网络样例（Wi‑Fi + 国内运营商）。 */
internal object FakeNetworkProbe : NetworkProbe {
    override suspend fun summary(): NetSummary = NetSummary(
        "Wi-Fi",
        "中国电信",
        "广东",
        false,
    )
}
