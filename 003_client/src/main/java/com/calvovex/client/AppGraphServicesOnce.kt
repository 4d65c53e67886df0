/*
 * Runs one service-list refresh; a non-null refresh result means success.
 */
package com.calvovex.client

/** 刷新一次服务列表;拿到结果即为成功。 */
internal class AppGraphServicesOnce(private val graph: AppGraph) {
  suspend operator fun invoke(): Boolean = graph.services.refresh() != null
}
