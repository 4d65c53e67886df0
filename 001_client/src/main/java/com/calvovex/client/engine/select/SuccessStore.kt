package com.calvovex.client.engine.select

/**
 * 成功组合记忆存储接口。
 */
interface SuccessStore {
    /**
     * 读取 [key] 对应的历史成功组合，无则返回 null
     */
    fun load(key: String): RememberedCombo?

    /**
     * 以 [key] 持久化成功组合
     */
    fun save(
        key: String,
        combo: RememberedCombo,
    )

    /**
     * 清除 [key] 对应的记忆
     */
    fun forget(key: String)
}
