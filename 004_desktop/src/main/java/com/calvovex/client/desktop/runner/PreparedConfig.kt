package com.calvovex.client.desktop.runner

import kotlinx.serialization.json.JsonObject

/**
 * 准备好的运行配置：
 *   - config 配置 JSON 对象
 *   - files 附带文件（路径 → 字节）
 *   - localPort 本地端口，可为 null
 */
class PreparedConfig(
    val config: JsonObject,
    val files: Map<String, ByteArray>,
    val localPort: Int?
)
