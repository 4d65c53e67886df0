/*
 * Reads a bundled license file from the Compose resources as text, and gives null on any failure.
 */
package com.calvovex.client.desktop

import com.calvovex.client.LicenseSource
import com.calvovex.client.resources.Res

/** 许可证清单与正文：读 003 打包在 licenses 下的文件（compose 资源）；读不到时为 null。 */
internal object BundledLicenses : LicenseSource {
    override suspend fun read(path: String): String? = runCatching { Res.readBytes(path).decodeToString() }.getOrNull()
}
