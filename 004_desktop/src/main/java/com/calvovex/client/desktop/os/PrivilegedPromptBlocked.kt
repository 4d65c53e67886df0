package com.calvovex.client.desktop.os

/**
 * 会弹 OS 授权 / 提权框的命令被 [PrivilegedPrompt] 拒跑（测试态 / 外部 helper）时抛出。
 */
class PrivilegedPromptBlocked(message: String) : IllegalStateException(message)
