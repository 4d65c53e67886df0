package com.calvovex.client.engine.config

import com.calvovex.client.platform.CoreSetup
import kotlinx.serialization.json.JsonObject

/**
 * 平台/宿主参数。
 *
 * @property autoDetectInterface 是否自动检测出口网卡；[withSetup] 时与 setup 的值取或。
 * @property ruleSets 可选规则集文件；为 null 时 [withSetup] 用 setup 的 ruleSetDir 补齐。
 * @property logLevel 日志等级，默认 "warn"。
 * @property bootstrapDns 引导 DNS。
 * @property nodeDns 代理节点域名用的 DNS 列表。
 * @property directOutbound direct 出站配置，默认空对象。
 * @property trustedCertificates 额外受信证书，默认为空。
 */
data class PlatformOptions(
    val autoDetectInterface: Boolean = false,
    val ruleSets: RuleSetFiles? = null,
    val logLevel: String = "warn",
    val bootstrapDns: String = "223.5.5.5",
    val nodeDns: List<String> = DEFAULT_NODE_DNS,
    val directOutbound: JsonObject = JsonObject(emptyMap()),
    val trustedCertificates: List<String> = emptyList(),
    /** 是否查找导入出口的实际出站，默认为 true。 */
    val lookupImportedExit: Boolean = true,
) {
    /** 用平台 setup 补齐参数；setup 为 null 时原样返回。 */
    fun withSetup(setup: CoreSetup?): PlatformOptions {
        // A null setup returns this same instance rather than a copy.
        if (setup == null) return this
        // Setup only fills gaps: it can switch autoDetectInterface on but never off, and an
        // explicit ruleSets wins. If both ruleSets and ruleSetDir are null, ruleSets stays null.
        // All other fields carry over unchanged.
        return copy(
            autoDetectInterface = autoDetectInterface || setup.autoDetectInterface,
            ruleSets = ruleSets ?: setup.ruleSetDir?.let { RuleSetFiles.inDir(it) },
        )
    }

    companion object {
        /** 节点域名默认 DNS 列表。 */
        val DEFAULT_NODE_DNS = listOf("223.5.5.5", "1.1.1.1")
    }
}
