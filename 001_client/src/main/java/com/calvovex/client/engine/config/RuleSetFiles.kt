/*
 * Holds paths to the two cn rule-set files and reports them usable only when both are regular
 * files.
 */
package com.calvovex.client.engine.config

import com.calvovex.client.engine.isRegularFile

/**
 * geosite-cn / geoip-cn 规则集文件路径;两个文件都存在时才可用。
 */
data class RuleSetFiles(val geositeCn: String, val geoipCn: String) {
    val usable: Boolean get() = geositeCn.isRegularFile() && geoipCn.isRegularFile()

    companion object {
        // Trailing slashes are trimmed, so "/data/" and "/data" both give "/data/geosite-cn.srs".
        fun inDir(dir: String) =
            RuleSetFiles(dir.trimEnd('/') + "/geosite-cn.srs", dir.trimEnd('/') + "/geoip-cn.srs")
    }
}
