/*
 * Builds device and network snapshots for diagnostics from PlatformHost alone. Each call reads the
 * host again, so the snapshots reflect the moment they are taken. clockSkewMs is set from outside
 * and copied into each device snapshot.
 */
package com.calvovex.client.core.diag

import com.calvovex.client.diagnostics.collect.Collector
import com.calvovex.client.diagnostics.model.DeviceSnapshot
import com.calvovex.client.diagnostics.model.DnsCheck
import com.calvovex.client.diagnostics.model.NetworkSnapshot
import com.calvovex.client.platform.PlatformHost

/**
 * 平台无关的基础采集实现：
 *
 * - device()  从 PlatformHost 取设备与构建信息，otherVpnActive 取 network.otherVpnActive()；
 * - network() 只给 networkId 和在线与否；
 * - dnsCheck() basic 版本返回空列表。
 */
class BasicCollector(private val host: PlatformHost) : Collector {
    /** 客户端时钟偏差（ms），未知时为 null。 */
    override var clockSkewMs: Long? = null

    /**
     * otherVpnActive is queried on every call; clockSkewMs is whatever value was last assigned.
     */
    override fun device(): DeviceSnapshot {
        val d = host.device
        return DeviceSnapshot(
            installId = d.installId,
            platform = host.kind.apiName,
            manufacturer = d.manufacturer,
            model = d.model,
            osVersion = d.osVersion,
            osBuild = d.osBuild,
            cpuAbi = d.cpuAbi,
            appVersion = host.build.versionName,
            appBuild = host.build.versionCode,
            language = d.language,
            timezone = d.timezone,
            clockSkewMs = clockSkewMs,
            otherVpnActive = host.network.otherVpnActive(),
        )
    }

    /**
     * The type never names a real connection kind: online gives "other", offline gives "none".
     */
    override fun network() = NetworkSnapshot(
        id = host.network.networkId,
        type = if (host.network.currentOnline()) "other" else "none",
    )

    /**
     * The expected map is not read.
     */
    override suspend fun dnsCheck(expected: Map<String, List<String>>) = emptyList<DnsCheck>()
}
