/*
 * Sealed type with exactly two cases, so a when over CachedFailure needs no else branch.
 */
package com.calvovex.client.core.engine

import com.calvovex.client.core.model.ServiceDetail

/**
 * 缓存的判定结果：[Blocked] 带服务详情与失败原因，[AsIs] 表示照常处理。
 */
sealed interface CachedFailure {
    data class Blocked(val detail: ServiceDetail, val cause: FailCause) : CachedFailure

    data object AsIs : CachedFailure
}
