package com.calvovex.client.desktop.helper

import kotlinx.serialization.json.Json

/** 读助手回包的 JSON：不认识的字段跳过。Windows 助手命令行的输出也用它（WinHelperCli.lenientJson）。 */
val helperJson = Json { ignoreUnknownKeys = true; explicitNulls = false; coerceInputValues = true }
